package com.tormevex.video.downloader;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.tormevex.video.DownloadService;
import com.tormevex.video.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 把文件下载到 DownloadService.DL_PATH + MD5(url)，失败时按请求的次数与间隔重试
 */
public class DownloadManager {

	private static final AtomicInteger nextId = new AtomicInteger(1);
	private ExecutorService executor;
	private Handler mainHandler;

	public static class Builder {
		private Context context;
		private int threadPoolSize = 1;

		public Builder context(Context context) {
			this.context = context;
			return this;
		}

		public Builder threadPoolSize(int threadPoolSize) {
			this.threadPoolSize = threadPoolSize;
			return this;
		}

		public DownloadManager build() {
			DownloadManager manager = new DownloadManager();
			manager.executor = Executors.newFixedThreadPool(threadPoolSize);
			manager.mainHandler = new Handler(context.getMainLooper());
			return manager;
		}
	}

	/**
	 * @return 下载id，请求无效时为-1
	 */
	public int add(final DownloadRequest request) {
		if (request == null || TextUtils.isEmpty(request.url) || request.callback == null) {
			return -1;
		}
		final int id = nextId.getAndIncrement();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				download(id, request);
			}
		});
		return id;
	}

	private void download(final int id, final DownloadRequest request) {
		final File file = new File(DownloadService.DL_PATH + MD5.getMD5(request.url));
		int status = -1;
		String message = null;
		for (int attempt = 0; attempt <= request.retryTime; attempt++) {
			if (attempt > 0) {
				post(new Runnable() {
					@Override
					public void run() {
						request.callback.onRetry(id);
					}
				});
				try {
					Thread.sleep(request.retryIntervalMillis);
				} catch (InterruptedException e) {
					break;
				}
			}
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(request.url).openConnection();
				conn.setConnectTimeout(15 * 1000);
				conn.setReadTimeout(15 * 1000);
				status = conn.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK) {
					message = "HTTP " + status;
					continue;
				}
				save(id, request, conn, file);
				post(new Runnable() {
					@Override
					public void run() {
						request.callback.onSuccess(id, file.getPath());
					}
				});
				return;
			} catch (IOException e) {
				status = -1;
				message = e.toString();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		final int failedStatus = status;
		final String failedMessage = message;
		post(new Runnable() {
			@Override
			public void run() {
				request.callback.onFailure(id, failedStatus, failedMessage);
			}
		});
	}

	private void save(final int id, final DownloadRequest request, HttpURLConnection conn, File file)
			throws IOException {
		final long total = conn.getContentLengthLong();
		post(new Runnable() {
			@Override
			public void run() {
				request.callback.onStart(id, total);
			}
		});
		file.getParentFile().mkdirs();
		File tmp = new File(file.getPath() + ".tmp");
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(tmp);
		long written = 0;
		long lastReport = System.currentTimeMillis();
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				written += len;
				if (System.currentTimeMillis() - lastReport >= request.progressIntervalMillis) {
					lastReport = System.currentTimeMillis();
					reportProgress(id, request, written, total);
				}
			}
		} finally {
			fos.close();
			is.close();
		}
		reportProgress(id, request, written, total);
		if (!tmp.renameTo(file)) {
			throw new IOException("rename failed: " + file);
		}
	}

	private void reportProgress(final int id, final DownloadRequest request, final long written, final long total) {
		post(new Runnable() {
			@Override
			public void run() {
				request.callback.onProgress(id, written, total);
			}
		});
	}

	private void post(Runnable runnable) {
		mainHandler.post(runnable);
	}
}
