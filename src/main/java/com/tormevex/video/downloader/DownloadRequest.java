package com.tormevex.video.downloader;

import java.util.concurrent.TimeUnit;

public class DownloadRequest {
	String url;
	DownloadCallback callback;
	int retryTime;
	long retryIntervalMillis;
	long progressIntervalMillis;
	Priority priority;

	public static class Builder {
		private final DownloadRequest request = new DownloadRequest();

		public Builder url(String url) {
			request.url = url;
			return this;
		}

		public Builder downloadCallback(DownloadCallback callback) {
			request.callback = callback;
			return this;
		}

		public Builder retryTime(int retryTime) {
			request.retryTime = retryTime;
			return this;
		}

		public Builder retryInterval(long interval, TimeUnit unit) {
			request.retryIntervalMillis = unit.toMillis(interval);
			return this;
		}

		public Builder progressInterval(long interval, TimeUnit unit) {
			request.progressIntervalMillis = unit.toMillis(interval);
			return this;
		}

		public Builder priority(Priority priority) {
			request.priority = priority;
			return this;
		}

		public DownloadRequest build() {
			return request;
		}
	}
}
