package com.tormevex.video.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.http.entity.StringEntity;

/**
 * 网络请求队列：任务插入队首，由工作线程取出执行，结果在主线程回调
 */
public class HttpUtil {

	private static final int WORKER_COUNT = 3;
	private static final LinkedBlockingDeque<TaskEntity> queue = new LinkedBlockingDeque<TaskEntity>();
	private static boolean started = false;

	public static void AddTaskToQueueHead(String url, StringEntity entity, Map<String, String> headers, int taskId,
			ParseInfo parser, TaskEntity.OnResultListener listener) {
		TaskEntity task = new TaskEntity();
		task.url = url;
		task.entity = entity;
		task.headers = headers;
		task.taskId = taskId;
		task.parser = parser;
		task.listener = listener;
		startWorkers();
		queue.addFirst(task);
	}

	public static void AddTaskToQueueHead(String url, Map<String, String> headers, int taskId, ParseInfo parser,
			TaskEntity.OnResultListener listener) {
		AddTaskToQueueHead(url, null, headers, taskId, parser, listener);
	}

	private static synchronized void startWorkers() {
		if (started) {
			return;
		}
		started = true;
		for (int i = 0; i < WORKER_COUNT; i++) {
			Thread worker = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						try {
							execute(queue.takeFirst());
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}, "HttpUtil-" + i);
			worker.setDaemon(true);
			worker.start();
		}
	}

	private static void execute(final TaskEntity task) {
		boolean success;
		try {
			String body = request(task);
			task.outObject = task.parser != null ? task.parser.parseInBackgroud(body) : body;
			success = true;
		} catch (Throwable e) {
			task.errorMsg.errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
			success = false;
		}
		if (task.listener == null) {
			return;
		}
		final boolean result = success;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (result) {
					task.listener.onResult(task);
				} else {
					task.listener.onError(task);
				}
			}
		});
	}

	private static String request(TaskEntity task) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
		try {
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			if (task.headers != null) {
				for (Map.Entry<String, String> header : task.headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (task.entity != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", task.entity.getContentType().getValue());
				OutputStream os = conn.getOutputStream();
				task.entity.writeTo(os);
				os.close();
			}
			int code = conn.getResponseCode();
			if (code >= 400) {
				throw new IOException("HTTP " + code);
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return bos.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
