package com.tormevex.video.net;

/**
 * 在工作线程中把服务器的返回内容解析成结果对象
 */
public interface ParseInfo {
	Object parseInBackgroud(Object obj);
}
