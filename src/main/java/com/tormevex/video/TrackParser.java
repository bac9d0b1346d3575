package com.tormevex.video;

import com.tormevex.video.net.ParseInfo;

/**
 * 监测上报的解析：不关心返回内容，原样交回
 */
public class TrackParser implements ParseInfo {

	@Override
	public Object parseInBackgroud(Object obj) {
		return obj;
	}
}
