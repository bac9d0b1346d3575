package com.tormevex.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tormevex.video.net.HttpUtil;

import java.util.ArrayList;

public class AdWebView extends WebView implements
		WebViewOnClickCallBack, DownloadListener {

	public final static String IT_CLK_PNT_DOWN_X = "IT_CLK_PNT_DOWN_X";
	public final static String IT_CLK_PNT_DOWN_Y = "IT_CLK_PNT_DOWN_Y";
	public final static String IT_CLK_PNT_UP_X = "IT_CLK_PNT_UP_X";
	public final static String IT_CLK_PNT_UP_Y = "IT_CLK_PNT_UP_Y";
	
	JavaScriptInterface jsAgent;
	public Ad ad;
	float dx, dy, ux, uy;

	@SuppressLint("SetJavaScriptEnabled")
	AdWebView(Context context) {
		super(context);
		this.setAnimationCacheEnabled(true);
        // 不显示滚动条
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setAnimationCacheEnabled(true);
        this.setDrawingCacheEnabled(true);
        this.setOverScrollMode(OVER_SCROLL_NEVER);
        this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(true);
		this.setVerticalScrollbarOverlay(true);
		
		CookieManager.getInstance().setAcceptCookie(true);
		WebSettings webSettings = this.getSettings();
		// 支持js，设置webview的默认编码
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // js

		// 地理位置
		webSettings.setGeolocationEnabled(true);
		webSettings.setAllowFileAccess(true);
		// 表单数据
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSaveFormData(true);
		// 缓存
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// 触击
		webSettings.setLightTouchEnabled(true);
		// 屏幕大小自适应
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		
		//开启渲染的优先级
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		//防止网络阻塞
		webSettings.setBlockNetworkImage(false);
		
		//H5数据库
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		if(Build.VERSION.SDK_INT<19)
			webSettings.setDatabasePath("/data/data/" + context.getPackageName() + "/databases/");

		webSettings.setAppCacheMaxSize(1024 * 1024 * 80);

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		if (Build.VERSION.SDK_INT >= 16) {
			this.setScrollBarSize(2);
		}

		this.setLayerType(LAYER_TYPE_SOFTWARE, null);
		this.getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);
		
		jsAgent = new JavaScriptInterface(context);
		this.addJavascriptInterface(jsAgent, "sqad");
		jsAgent.setWebViewOnClickCallBack(this);
		this.setDownloadListener(this);
	}

	public void setBannerListener(AdBannerListener l) {
		if (jsAgent != null) {
			jsAgent.setBannerListener(l);
		}
	}

	public void setFullScreenAdListener(FullScreenAdListener l) {
		if (jsAgent != null) {
			jsAgent.setFullScreenAdListener(l);
		}
	}

	public void setInterstitialAdListener(InterstitialAdListener l) {
		if (jsAgent != null) {
			jsAgent.setInterstitialAdListener(l);
		}
	}

	public void setAd(Ad ad) {
		if (jsAgent != null) {
			this.ad = ad;
			jsAgent.setAd(ad);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dx = event.getX();
			dy = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			ux = event.getX();
			uy = event.getY();
			break;
		}
		
		return super.onTouchEvent(event);
	}

	@Override
	public void onWebViewClick(ArrayList<String> urls) {
		for (String url : urls) {
			sendTrack(replace(url));
		}
	}

	String replace(String url) {		
		return url
				.replaceAll(IT_CLK_PNT_DOWN_X, dx+"")
				.replaceAll(IT_CLK_PNT_DOWN_Y, dy+"")
				.replaceAll(IT_CLK_PNT_UP_X, ux+"")
				.replaceAll(IT_CLK_PNT_UP_Y, uy+"");
	}
	
	
	public void sendTrack(final String url) {
		try {
			HttpUtil.AddTaskToQueueHead(url, null, Constants.MSG_SHOW_AD, new TrackParser(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		
	}
}
