/*
 * Requests one full-screen HTML ad, loads it into a WebView, places it in the caller's root view
 * and reports each outcome to a FullScreenAdListener. The constructor runs initAdView, which calls
 * loadFullScreenAd. That method throttles requests by a shared timestamp, builds a JSON body from
 * the key, ad type, app and device data and the ad size, and queues it over HTTP. onResult builds
 * the WebView, and when the page finishes loading, AdViewCallback calls onLoadAdFinish to show it.
 * A delayed MSG_DISMISS message on mHandler serves as both load timeout and display timer; when it
 * fires, the listener's dismiss callback runs.
 */
package com.tormevex.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tormevex.video.animation.SwitchAnime;
import com.tormevex.video.animation.SwitchAnimeFactory;
import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.net.TaskEntity;
import com.tormevex.video.utils.SDKLog;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class FullScreenAd implements TaskEntity.OnResultListener{
	private Context context;
	private ViewGroup viewGroup;
	private String magic_key;
	/**
	 * Lets the inner AdViewCallback reach onLoadAdFinish.
	 */
	private FullScreenAd fullScreenAd;
	private Ad adEntity;
	private AdWebClient adWebClient;
	private FullScreenAdListener fullScreenAdListener;
	private int adSize;

	private String uniplaySlotid = "splash";

	protected AdWebView frontWebView;

	public FullScreenAd(Context context, ViewGroup rootView, String magic_key, FullScreenAdListener fullScreenAdListener) {
		this.fullScreenAd = this;
		this.context = context;
		this.viewGroup = rootView;
		this.magic_key = magic_key;
		this.fullScreenAdListener = fullScreenAdListener;
		
		// -1 marks the size as unset, so initAdView fills in the fixed splash size.
		this.adSize = -1;
		initAdView(context);
	}

	/**
	 * 初始化AdView
	 */
	private void initAdView(Context context) {
		this.context = context;
		AdManager.getInstance().initAdManager(context);

		if (this.adSize == -1) {
			this.adSize = AdSize.getFixSplash();
		}
		adWebClient = new AdWebClient(context);
		adWebClient.callback = new AdViewCallback();
		
		loadFullScreenAd();
	}

	/**
	 * 请求全屏广告数据
	 */
	public void loadFullScreenAd() {
		try {
			// Arms the timeout first. Each failure path below removes it, so the listener gets a
			// failure rather than a dismiss.
			mHandler.sendEmptyMessageDelayed(Constants.MSG_DISMISS, Constants.DISMISS_DELAY);
			
			// request
			long current = System.currentTimeMillis();
			// abs makes a stored timestamp later than now also count as recent. The timestamp is a
			// static on AdManager, shared by every FullScreenAd.
			long dis = Math.abs(AdManager.splashLastUpdate - current);
			if (dis < Constants.GAP) {
				mHandler.removeMessages(Constants.MSG_DISMISS);
				if (fullScreenAdListener != null) {
					fullScreenAdListener.onFullScreenAdFailed("请求过于频繁!");
				}
			} else {
				// The timestamp is set before the request, so a second call within GAP is refused
				// even while this one is still pending.
				AdManager.splashLastUpdate = System.currentTimeMillis();
				JSONObject params = new JSONObject();
				JSONObject ad = new JSONObject();
				ad.put(ParserTags.magic_key, magic_key);
				ad.put(ParserTags.ad_type, AdType.AD_FULLSCREEN);
				params.put(ParserTags.ad, ad);
				// App.app and Device.device must already be set; otherwise the request is dropped.
				if (App.app != null && Device.device != null) {
					params.put(ParserTags.app, App.app);
					params.put(ParserTags.device, Device.device);
				} else {
					mHandler.removeMessages(Constants.MSG_DISMISS);
					if (fullScreenAdListener != null) {
						fullScreenAdListener.onFullScreenAdFailed("参数错误");
					}
					return;
				}
				params.put("adwidth", AdSize.getAdWidth(adSize));
				params.put("adheight", AdSize.getAdHeight(adSize));
				SDKLog.e("interstitialAd", params.toString());
				StringEntity sEntity = new StringEntity(params.toString(), "utf-8");
				// Passing this as the listener sends the parsed Ad back to onResult.
				HttpUtil.AddTaskToQueueHead("https://api.adserver.example/Api/AdTrack/index", sEntity, null, Constants.MSG_REQ_AD, new AdParser(), this);
			}
		} catch (Exception e) {
			mHandler.removeMessages(Constants.MSG_DISMISS);
			if (fullScreenAdListener != null) {
				fullScreenAdListener.onFullScreenAdFailed("AdView Error");
			}
		}
	}

	@Override
	public void onResult(Object object) {
		// Only the ad request is handled here. Impression-tracking results also arrive, tagged
		// MSG_SHOW_AD, and are ignored.
		TaskEntity entity = (TaskEntity) object;
		if (entity.taskId == Constants.MSG_REQ_AD) {
			Ad ad = (Ad) entity.outObject;
			if (ad.code == 0) {
				String html = ad.html;

				frontWebView = new AdWebView(context);
				frontWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				frontWebView.setAd(ad);
				frontWebView.setFullScreenAdListener(fullScreenAdListener);
				WebSettings webSettings = frontWebView.getSettings();
				webSettings.setSupportZoom(false);
				frontWebView.setBackgroundColor(Color.TRANSPARENT);
				frontWebView.setWebViewClient(adWebClient);
				adWebClient.setAd(ad);
				frontWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

				// Impressions are reported as soon as loading is started, before the page has
				// finished.
				showTrack(ad.imp);

				this.adEntity = ad;

			} else {
				// Clearing the timestamp lets the next call request again without waiting out GAP.
				AdManager.splashLastUpdate = 0;
				mHandler.removeMessages(Constants.MSG_DISMISS);
				if (fullScreenAdListener != null) {
					fullScreenAdListener.onFullScreenAdFailed(ad.msg);
				}
			}
		}
	}

	/**
	 * 发送展示监测
	 */
	private void showTrack(ArrayList<String> trackList) {
		try {
			for (String url : trackList) {
				HttpUtil.AddTaskToQueueHead(url, null, Constants.MSG_SHOW_AD, new TrackParser(), this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(Object object) {
		TaskEntity entity = (TaskEntity) object;
		if (entity.taskId == Constants.MSG_REQ_AD) {
			mHandler.removeMessages(Constants.MSG_DISMISS);
			if (fullScreenAdListener != null) {
				fullScreenAdListener.onFullScreenAdFailed(entity.errorMsg.errorMessage);
			}
		}
	}

	/**
	 * Swaps the root view's contents for the ad WebView. It cancels the load timeout and then
	 * re-arms MSG_DISMISS, so the ad is dismissed DISMISS_DELAY after it appears.
	 */
	private void onLoadAdFinish() {
		try {
			//加载完成后去除
			mHandler.removeMessages(Constants.MSG_DISMISS);
			viewGroup.removeAllViews();
			viewGroup.addView(frontWebView);
			generateSwitchAnime();
			viewGroup.requestFocus();
			if (fullScreenAdListener != null) {
				fullScreenAdListener.onFullScreenAdShow();
			}
			mHandler.sendEmptyMessageDelayed(Constants.MSG_DISMISS, Constants.DISMISS_DELAY);
		} catch (Exception e) {
			e.printStackTrace();
			if (fullScreenAdListener != null) {
				fullScreenAdListener.onFullScreenAdFailed("AdView Error");
			}
		}
	}

	/**
	 * 产生切换动画
	 */
	private void generateSwitchAnime() {
		// 设置切换动画
		SwitchAnime switchAnime = SwitchAnimeFactory.getSwitchAnimation(68);
		Animation inAnime = switchAnime.getSwitchInAnime(adSize);
		inAnime.setAnimationListener(new SwitchAnimeListener());
		frontWebView.setAnimation(switchAnime.getSwitchInAnime(adSize));
	}

	/**
	 * Passes AdWebClient events back to this ad: load finish shows the ad, and page start cancels
	 * the pending dismiss.
	 */
	private class AdViewCallback implements AdWebViewCallback {
		@Override
		public void onWebViewLoadFinish(WebView view) {
			fullScreenAd.onLoadAdFinish();
		}

		@Override
		public void onWebViewClick(WebView view) {
		}

		@Override
		public void onPageStarted() {
			mHandler.removeMessages(Constants.MSG_DISMISS);
		}
	}

	/**
	 * Animation events need no handling.
	 */
	private class SwitchAnimeListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
	
	/**
	 * A Handler built with no arguments binds to the Looper of the thread constructing this
	 * object. MSG_DISMISS is the only message it acts on.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.MSG_DISMISS:
				if (fullScreenAdListener != null) {
					fullScreenAdListener.onFullScreenAdDismiss();
				}
				break;
			}
		};
	};
}
