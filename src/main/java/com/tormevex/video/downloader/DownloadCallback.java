package com.tormevex.video.downloader;

/**
 * 下载过程的回调，均在主线程调用
 */
public interface DownloadCallback {
	void onStart(int downloadId, long totalBytes);

	void onRetry(int downloadId);

	void onProgress(int downloadId, long bytesWritten, long totalBytes);

	void onSuccess(int downloadId, String filePath);

	void onFailure(int downloadId, int statusCode, String errMsg);
}
