package com.tormevex.video.net;

import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 一次网络请求及其结果
 */
public class TaskEntity {
	public int taskId;
	public Object outObject;
	public ErrorMsg errorMsg = new ErrorMsg();

	String url;
	StringEntity entity;
	Map<String, String> headers;
	ParseInfo parser;
	OnResultListener listener;

	public static class ErrorMsg {
		public String errorMessage;
	}

	public interface OnResultListener {
		void onResult(Object result);

		void onError(Object result);
	}
}
