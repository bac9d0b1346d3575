package com.tormevex.video;

public interface InterstitialAdListener {

	/**
	 * 加载广告失败
	 * @param errCode 说明加载失败的原因
	 */
	void onInterstitialAdFailed(String errCode);
	
	/**
	 * 广告准备好了
	 */
	void onInterstitialAdReady();
	
	/**
	 * 广告被点击
	 */
	void onInterstitialAdClick();
	
	/**
	 * 广告关闭
	 */
	void onInterstitialAdClose();
	
	/**
	 * 广告展示
	 */
	 void onInterstitialAdShow();
}
