/*
 * Callbacks for a video ad's life: loading, playback progress and completion, closing, and failure
 * to request or play it.
 */
package com.tormevex.video;

public interface VideoAdListener {

	/**
	 * 视频被获取
	 */
	public void onVideoAdReady();

	/**
	 * 视频广告播放异常
	 */
	public void onVideoAdPlayFailed(String msg);

	/**
	 * 视频广告播放完成
	 */
	public void onVideoAdPlayComplete();

	/**
	 * 视频广告进度
	 */
	public void onVideoAdPlayProgress(int time, int duration);

	/**
	 * 视频广告被关闭
	 */
	public void onVideoAdClose();

	/**
	 * 请求视频失败
	 */
	public void onVideoAdFailed(String msg);

}
