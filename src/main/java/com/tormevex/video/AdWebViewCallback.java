package com.tormevex.video;

import android.webkit.WebView;

interface AdWebViewCallback {

	public void onWebViewClick(WebView view);

	public void onPageStarted();

	void onWebViewLoadFinish(WebView view);
	
}
