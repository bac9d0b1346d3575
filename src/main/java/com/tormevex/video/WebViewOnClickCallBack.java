package com.tormevex.video;

import java.util.ArrayList;

public interface WebViewOnClickCallBack {
	/**
	 * inform that user clicked the WebView.
	 * @param trackingurllist 点击上报地址
	 */
	public void onWebViewClick(ArrayList<String>  trackingurllist);
}
