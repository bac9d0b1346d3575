/*
 * Requests, loads and shows an interstitial ad in a floating panel window. loadInterstitialAd
 * builds a JSON request and queues it through HttpUtil with this object as the result listener.
 * onResult then builds an AdWebView from the returned HTML, and AdViewCallback sets isLoaded once
 * the page finishes loading. showInterstitialAd sizes that web view for the screen, adds a close
 * button, shows it and fires impression tracking. adViewState blocks overlapping requests and
 * blocks showing while a request is pending, isLoaded gates showing, and each show clears
 * isLoaded, so every display needs a fresh load.
 */
package com.tormevex.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.net.TaskEntity;
import com.tormevex.video.utils.NetworkUtil;
import com.tormevex.video.utils.SDKLog;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class InterstitialAd implements TaskEntity.OnResultListener {
	/**
	 * -1 means no size has been chosen yet; init then replaces it with
	 * AdSize.getFixInterstitial().
	 */
	private int adSize = -1;
	private String magic_key = null;
	private Context context;
	private InterstitialAdListener interstitialAdListener;
	/**
	 * Default_State means idle; Request_State lasts from sending the request until the page
	 * finishes loading or the request fails.
	 */
	static final int Default_State = 0;
	static final int Request_State = 1;
	/**
	 * Set to true only by AdViewCallback, and cleared when a load starts and after each show.
	 */
	private boolean isLoaded; //广告是否加载成功
	
	protected int adViewState;
	
	private Ad ad;
	private AdWebClient adWebClient;
	/**
	 * Null until the first successful onResult; showInterstitialAd only reaches it when isLoaded
	 * is true, which requires that result.
	 */
	protected AdWebView frontWebView;
	
	
	public InterstitialAd(Context context, String magic_key){
		this.init(context,magic_key);
	}
	
	
	private void init(Context context ,String magic_key){
		this.context = context;
		//确定插屏广告尺寸
		if(adSize==-1){
			adSize = AdSize.getFixInterstitial();
		}
		//判断是否连接网络
		if(!NetworkUtil.getInstance(context).isConnected()){
			if(interstitialAdListener!=null){
				interstitialAdListener.onInterstitialAdFailed("Network Error");
			}
		}
		// Strips every space and lowercases, so "Ab Cd" becomes "abcd"; a null key throws
		// NullPointerException here.
		this.magic_key = magic_key.replace(" ", "").toLowerCase();
		AdManager.getInstance().initAdManager(context);
		adWebClient = new AdWebClient(context);
		// Routing page-load events to AdViewCallback is what later flips isLoaded and reports the
		// ad as ready.
		adWebClient.callback = new AdViewCallback();
	}
	
	public boolean isInterstitialAdReady(){
		return isLoaded;
	}
	
	public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener){
		this.interstitialAdListener = interstitialAdListener;
	}
	
	public void loadInterstitialAd(){
		try{
			if(!NetworkUtil.getInstance(context).isConnected()){
				if(interstitialAdListener!=null){
					interstitialAdListener.onInterstitialAdFailed("网络链接失败!");
				}		
			}else if(Math.abs(AdManager.interstLastUpdate - System.currentTimeMillis())
					< Constants.GAP){
				if(interstitialAdListener!=null){
					interstitialAdListener.onInterstitialAdFailed("请求过于频繁");
				}
			}else if(adViewState == Request_State){
				if(interstitialAdListener!=null){
					interstitialAdListener.onInterstitialAdFailed("正在请求中，请稍等!");
				}
			}else{
				// Stamped before the request is built, so a request that later fails still starts
				// a new gap.
				AdManager.interstLastUpdate = System.currentTimeMillis();
				isLoaded = false;
				adViewState = Request_State;
				
				JSONObject requestObj = new JSONObject();
				JSONObject adJSON = new JSONObject();
				adJSON.put(ParserTags.magic_key, magic_key);
				adJSON.put(ParserTags.ad_type, AdType.AD_INTERSTITIAL);
				requestObj.put(ParserTags.ad,adJSON);	
				
				// App.app and Device.device must already be set up; otherwise the state resets,
				// but the throttle timestamp above stays.
				if(App.app!=null && Device.device!=null){
					requestObj.put(ParserTags.app, App.app);	
					requestObj.put(ParserTags.device, Device.device);	
				}else{
					if(interstitialAdListener!=null){
						interstitialAdListener.onInterstitialAdFailed("参数错误");
					}
					adViewState = Default_State;
					return;
				}
				requestObj.put("adwidth", AdSize.getAdWidth(adSize));
				requestObj.put("adheight", AdSize.getAdHeight(adSize));
				SDKLog.e("interstitialAd",requestObj.toString());
				StringEntity stringEntity = new StringEntity(requestObj.toString(),"utf-8");
				// Queued at the head of the HttpUtil queue under MSG_REQ_AD; onResult and onError
				// use that task id to tell this reply apart from tracking calls.
				HttpUtil.AddTaskToQueueHead("https://api.ad-service.example/Api/AdTrack/index", stringEntity, null, Constants.MSG_REQ_AD, new AdParser(), this);				
			}
		}catch(Throwable e){
			e.printStackTrace();
			adViewState = Default_State;
			if(interstitialAdListener!=null){
				interstitialAdListener.onInterstitialAdFailed(e.getMessage());
			}	
		}			
	}
	
	public void showInterstitialAd(Activity activity){
		// Returns silently while a request is pending or nothing is loaded.
		if(adViewState == Request_State || !isLoaded){
			return;
		}else{
			ViewGroup.LayoutParams params = null;
			int width = 0;
			int height = 0;
			//判断设备方向
			Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
			int ori = mConfiguration.orientation; 
			// In landscape the width is the shorter screen side minus 55 px, and the height keeps
			// the ad's aspect ratio. For example, on a 1920x1080 screen with a 300x250 ad size,
			// scale = 1025/300 ≈ 3.417, so the width is 1025 and the height is (int)(250*3.417) =
			// 854.
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();     
				int screenWidth = dm.widthPixels;
				int screenHeight = dm.heightPixels;
				if(screenWidth>=screenHeight){
					float scale = Float.valueOf(screenHeight-55)/Float.valueOf(AdSize.getAdWidth(adSize));
					width = screenHeight-55 ;
					height = (int)(AdSize.getAdHeight(adSize)*scale);
				}else{
					float scale = Float.valueOf(screenWidth-55)/Float.valueOf(AdSize.getAdWidth(adSize));
					width = screenWidth-55 ;
					height = (int)(AdSize.getAdHeight(adSize)*scale);
				}
				
				params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
			} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();     
				float density = context.getResources().getDisplayMetrics().density;
				width = (int)(AdSize.getAdWidth(adSize) * density);
				height = (int)(AdSize.getAdHeight(adSize) * density);
				if(width>dm.widthPixels){
					float scale = Float.valueOf(dm.widthPixels-10)/Float.valueOf(AdSize.getAdWidth(adSize));
					width = dm.widthPixels - 10 ;
					height = (int)(AdSize.getAdHeight(adSize)*scale);
				}
				
				params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);				
			}	
			FrameLayout contentView = new FrameLayout(context);
			// Alpha 0x90 gives a translucent black backdrop behind the ad.
			contentView.setBackgroundColor(Color.argb(0x90, 0x00, 0x00, 0x00));
			
			FrameLayout adLayout = new FrameLayout(context);
			adLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			adLayout.addView(frontWebView, params);
			// Runs the page's getShowUrl() JavaScript function when the ad is displayed.
			frontWebView.loadUrl("javascript:getShowUrl()");
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			try {
				ImageButton closeImageButton=new ImageButton(context);
				// If the asset cannot be opened, the IOException is caught and the ad is shown
				// without a close button.
				InputStream is = context.getAssets().open("tormevex_close.png");
				Drawable drawable = Drawable.createFromStream(is,"tormevex_close.png");
				is.close();
				closeImageButton.setBackgroundDrawable(drawable);//设置关闭按钮图片
				
				//设置关闭按钮位置
				float density=metrics.density;
				int marginBottom=(int) (0*density);
				int marginRight=(int) (0*density);
				int width1=(int) (24*density);
				int height1=(int) (24*density);
				// A 24 dp square pinned to the top-right corner, with all margins at zero.
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width1, height1, Gravity.TOP|Gravity.RIGHT);
				
				layoutParams.setMargins(marginRight, marginBottom, marginRight, marginBottom);
				adLayout.addView(closeImageButton,layoutParams);//添加关闭按钮
				closeImageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Closing removes the window through ShowWindowAdvertUtils before the
						// listener hears of it.
						ShowWindowAdvertUtils.remove();
						if(interstitialAdListener!=null){
							interstitialAdListener.onInterstitialAdClose();
						}
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			contentView.addView(adLayout);		
			// A panel window that takes no key focus, sized to the ad's computed width and height
			// and centred.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
			lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ;
			lp.width = width;
			lp.height = height;
			lp.gravity = Gravity.CENTER;
			ShowWindowAdvertUtils.init(activity, contentView, lp);
			ShowWindowAdvertUtils.show();
			showTrack();
			// Clearing this after the impression makes each loaded ad show only once.
			isLoaded = false;
			if(interstitialAdListener!=null){
				interstitialAdListener.onInterstitialAdShow();
			}
		}		
	}
	
	
	//统计
	private void showTrack(){
		try{
			// Each impression URL is queued under MSG_SHOW_AD; the replies reach onResult, which
			// ignores that id.
			for (String url : ad.imp) {
				HttpUtil.AddTaskToQueueHead(url, null,
					Constants.MSG_SHOW_AD, new TrackParser(), this);
				}
		}catch(Exception e) {
			e.printStackTrace();
		}	
	}
		
	@Override
	public void onResult(Object result) {
		// Only MSG_REQ_AD replies are handled; tracking replies fall through.
		TaskEntity taskEntity = (TaskEntity) result;
		if (taskEntity.taskId == Constants.MSG_REQ_AD) {// 请求广告的Task
			Ad adEntity = (Ad) taskEntity.outObject;
			// A code of 0 means success. The state stays Request_State until the page loads, and
			// readiness is reported by AdViewCallback rather than here.
			if (adEntity.code == 0) {				
				String html = adEntity.html;
				frontWebView = new AdWebView(context);
				frontWebView.setAd(adEntity);
				frontWebView.getSettings().setSupportZoom(false);
				frontWebView.setBackgroundColor(0);
				frontWebView.setWebViewClient(adWebClient);
				if(interstitialAdListener!=null){
					frontWebView.setInterstitialAdListener(interstitialAdListener);
				}
				adWebClient.setAd(adEntity);
				frontWebView.loadDataWithBaseURL("", html,
						"text/html", "UTF-8", "");
				// Kept so that showTrack can read the impression URLs at display time.
				ad = adEntity;

			} else {
				adViewState = Default_State;
				if(interstitialAdListener!=null){
					interstitialAdListener.onInterstitialAdFailed(adEntity.msg);
				}
			}
		}
	}
	
	@Override
	public void onError(Object result) {	
		// Every failed task is logged, but only a failed ad request resets the state and notifies
		// the listener.
		SDKLog.e("InterstitialAd", "onError " + result.toString());
		TaskEntity taskEntity = (TaskEntity) result;
		if (taskEntity.taskId == Constants.MSG_REQ_AD) {// 请求广告的Task
			if(interstitialAdListener!=null){
				interstitialAdListener.onInterstitialAdFailed(taskEntity.errorMsg.errorMessage);
			}
			adViewState = Default_State;
		}
	}
	
	/**
	 * Only a finished page load has an effect here; the click and page-start hooks do nothing.
	 */
	private class AdViewCallback implements AdWebViewCallback{
		@Override
		public void onWebViewLoadFinish(WebView webView) {
			isLoaded = true;  //加载广告成功!!!	
			adViewState = Default_State;
			if(interstitialAdListener!=null){
				interstitialAdListener.onInterstitialAdReady();
			}
		}

		@Override
		public void onWebViewClick(WebView webView) {
			
		}
		
		@Override
		public void onPageStarted(){
			
		}		
	}	
}
