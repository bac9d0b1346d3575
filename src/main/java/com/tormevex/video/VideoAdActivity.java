/*
 * Full-screen activity that plays a video ad on top of a hidden landing-page WebView and switches
 * to that page when the video ends. onCreate reads the video URL, tracking URL lists and landing
 * content from the intent, builds both views and plays a cached local copy of the video when one
 * exists. Player callbacks drive the flow: the first play sends video_start tracking, and
 * completion shows the WebView, sends impression tracking and posts a handler message that
 * attaches the close button. Landing-page clicks send click tracking and may store a download
 * record and start an APK download through DownloadService. onDestroy reports close or failure to
 * the listener depending on isComplete.
 */
package com.tormevex.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.utils.DatabaseUtils;
import com.tormevex.video.utils.MD5;
import com.tormevex.video.utils.Record;
import com.tormevex.video.utils.SDKLog;
import com.tormevex.video.widget.Player;
import com.tormevex.video.widget.VideoPlayerListener;
import com.tormevex.video.widget.VideoPlayerView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class VideoAdActivity extends Activity implements VideoPlayerListener,DownloadListener,View.OnTouchListener {

	private FrameLayout contentView;
	private ImageButton closeButton;

	/**
	 * Loaded into the WebView in preference to landingPageUrl when html is empty.
	 */
	private String video_hurl;
	/**
	 * Set true only in onVideoComplete; onDestroy uses it to choose between the close and failure
	 * reports, and once set, onPause and onResume leave the player alone.
	 */
	private boolean isComplete = false;
	/**
	 * Fallback page URL for the WebView; onTouch also checks it for an ".apk" suffix.
	 */
	private String landingPageUrl;
	/**
	 * When non-empty, this markup is loaded directly and both URLs are ignored.
	 */
	private String html;
	/**
	 * Sent with each APK download request and stored in its download record.
	 */
	private String pkg;

	private String app_name;

	/**
	 * Stays 0 when the intent has no notify extra; only copied into the download record.
	 */
	private int notify;

	/**
	 * Each tracking list is filled from the intent extra of the same name: imp is sent on
	 * completion, click on landing-page clicks and video_start on the first play, while the last
	 * three lists are only stored as strings in the download record.
	 */
	private ArrayList<String> imp = new ArrayList<String>();
	private ArrayList<String> click = new ArrayList<String>();
	private ArrayList<String> video_start = new ArrayList<String>();
	private ArrayList<String> down_succ = new ArrayList<String>();
	private ArrayList<String> install_succ = new ArrayList<String>();
	private ArrayList<String> active = new ArrayList<String>();

	private FrameLayout webViewLayout;
	private WebView adWebView; // 落地页webview
	/**
	 * When true, onTouch is registered on the WebView so a touch can start the landing-page APK
	 * download.
	 */
	private boolean isTouch=false;

	private VideoPlayerView videoPlayerView;
	private Context context;
	
	private String video_url;
	
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Any Throwable during setup is reported to the listener as a play failure with its
		// message, and the activity finishes.
		try {
			context = this;
			// requestFeature has to come before setContentView, which runs further down.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			if (getIntent().hasExtra(ParserTags.video_url)) {
				this.video_url = getIntent().getStringExtra(ParserTags.video_url);
			}
			if(TextUtils.isEmpty(video_url)){
				this.finish();
			}
			// 需要监播
			if (getIntent().hasExtra(ParserTags.imp)) {
				// hasExtra only checks the key; if the value is not a string list, the getter
				// returns null and addAll throws into the outer catch.
				imp.addAll(getIntent().getStringArrayListExtra(ParserTags.imp));
			}

			// 上报点击
			if (getIntent().hasExtra(ParserTags.click)) {
				click.addAll(getIntent().getStringArrayListExtra(
						ParserTags.click));
			}

			// 视频开始播放
			if (getIntent().hasExtra(ParserTags.video_start)) {
				video_start.addAll(getIntent().getStringArrayListExtra(
						ParserTags.video_start));
			}

			// 下载成功
			if (getIntent().hasExtra(ParserTags.down_succ)) {
				down_succ.addAll(getIntent().getStringArrayListExtra(
						ParserTags.down_succ));
			}

			// 安装成功
			if (getIntent().hasExtra(ParserTags.install_succ)) {
				install_succ.addAll(getIntent().getStringArrayListExtra(
						ParserTags.install_succ));
			}

			// 成功激活
			if (getIntent().hasExtra(ParserTags.active)) {
				active.addAll(getIntent().getStringArrayListExtra(
						ParserTags.active));
			}

			if (getIntent().hasExtra(ParserTags.html)) {
				this.html = getIntent().getStringExtra(ParserTags.html);
			}

			if (getIntent().hasExtra(ParserTags.video_hurl)) {
				this.video_hurl = getIntent().getStringExtra(
						ParserTags.video_hurl);
			}

			if (getIntent().hasExtra(ParserTags.lpg)) {
				this.landingPageUrl = getIntent()
						.getStringExtra(ParserTags.lpg);
			}

			if (getIntent().hasExtra(ParserTags.is_touch)) {
				isTouch = getIntent().getBooleanExtra(
						ParserTags.is_touch,false);
			}

			if (getIntent().hasExtra(ParserTags.pkg)) {
				this.pkg = getIntent().getStringExtra(ParserTags.pkg);
			}

			if (getIntent().hasExtra(ParserTags.app_name)) {
				this.app_name = getIntent().getStringExtra(ParserTags.app_name);
			}

			if (getIntent().hasExtra(ParserTags.notify)) {
				this.notify = getIntent().getIntExtra(
						ParserTags.notify, 0);
			}
			
			
			
			contentView = new FrameLayout(this);
			// 背景色 目前写死 
			contentView.setBackgroundColor(Color.BLACK);

			// 落地页的布局
			isComplete = false;
			// The landing page lives in its own layout that starts out GONE and is made visible
			// only in onVideoComplete.
			webViewLayout = new FrameLayout(this);
			adWebView = new WebView(this);

			adWebView.setAnimationCacheEnabled(true);
			adWebView.setDrawingCacheEnabled(true);

			adWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
			adWebView.setHorizontalScrollBarEnabled(false);
			adWebView.setVerticalScrollBarEnabled(true);
			adWebView.setVerticalScrollbarOverlay(true);

			CookieManager.getInstance().setAcceptCookie(true);

			WebSettings webSettings = adWebView.getSettings();

			// 可自动弹出
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDefaultTextEncodingName("utf-8");
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setGeolocationEnabled(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setSupportZoom(false);
			webSettings.setBuiltInZoomControls(false);

			webSettings.setSaveFormData(true);
			webSettings.setAppCacheEnabled(true);
			// LOAD_CACHE_ELSE_NETWORK uses any cached copy, even a stale one, before going to the
			// network.
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webSettings.setLightTouchEnabled(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

			webSettings.setDomStorageEnabled(true);
			webSettings.setDatabaseEnabled(true);

		
			// From API 19 the WebView manages its database location itself, so a path is set only
			// on older versions.
			if(Build.VERSION.SDK_INT<19){
				webSettings.setDatabasePath("/data/data/"
					+ getPackageName() + "/databases/");
			}
			// 1024 * 1024 * 80 = 83,886,080 bytes, an 80 MB app cache.
			webSettings.setAppCacheMaxSize(1024 * 1024 * 80);
			File cacheDir = getCacheDir();
			if (cacheDir != null) {
				String absolutePath = cacheDir.getAbsolutePath();
				webSettings.setAppCachePath(absolutePath);
			}
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			// android 版本判断
			if (Build.VERSION.SDK_INT >= 16) {
				adWebView.setScrollBarSize(2);
				adWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			adWebView.setWebViewClient(new LPGClient());
			adWebView.setWebChromeClient(new LPGWebChromeClient());
			// APK responses reach onDownloadStart below instead of being shown.
			adWebView.setDownloadListener(this);
			
			
			adWebView.getSettings().setDefaultTextEncodingName("UTF-8");

			if (TextUtils.isEmpty(html)) {
				if(!TextUtils.isEmpty(video_hurl)){	
					SDKLog.e("Debug", "load video_hurl "+video_hurl);
					adWebView.loadUrl(video_hurl);	
				}
				else{
					SDKLog.e("Debug", "load lpg "+landingPageUrl);
					adWebView.loadUrl(landingPageUrl);	
				}
			} else {
				adWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
			}
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The web layout is added to the FrameLayout before the player, so the player draws on
			// top of it until it is hidden.
			webViewLayout.addView(adWebView, lp);
			webViewLayout.setVisibility(View.GONE);

			contentView.addView(webViewLayout, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


			videoPlayerView = new VideoPlayerView(this);
			contentView.addView(videoPlayerView, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			// A local copy under DL_PATH named by MD5.getMD5 of the video URL is played when
			// present; otherwise the URL is streamed.
			File file = new File(DownloadService.DL_PATH+MD5.getMD5(video_url));
			if(file.exists()){
				videoPlayerView.playAd(file.getPath());
			}else{
				videoPlayerView.playAd(video_url);
			}
			videoPlayerView.addCallback(this);

			this.setContentView(contentView);
			// The button is only built here; mHandler attaches it after completion, and a failure
			// loading the asset is ignored so playback still goes ahead.
			try {
				closeButton = new ImageButton(this);
				InputStream b = getAssets().open("tormevex_close.png");
				Drawable drawable = Drawable.createFromStream(b,
						"tormevex_close.png");
				b.close();
				closeButton.setBackgroundDrawable(drawable);
				closeButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
			} catch (Exception e) {
			}
			if(isTouch){
				adWebView.setOnTouchListener(this);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			if(TormeVexVideo.getInstance().getVideoAdListener() != null){
				TormeVexVideo.getInstance().getVideoAdListener().onVideoAdPlayFailed(e.getMessage());
			}
			this.finish();
		}

	}

	/**
	 * Queues each URL at the head of the HttpUtil queue as an ad-tracking task parsed by
	 * TrackParser; an exception stops the loop, so later URLs in the list are not queued.
	 */
	public void sendTrack(ArrayList<String> track) {
		try {
			for (String url : track) {
				HttpUtil.AddTaskToQueueHead(url,
						null, Constants.MSG_TRACK_AD,
						new TrackParser(), null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not passed to super, so the key is not tracked and the key-up that would call
		// onBackPressed does nothing; the close button is the way out.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Shows page dialogs natively and forwards page title and load progress to the activity.
	 */
	private class LPGWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {

			if (!isFinishing()) {

				new AlertDialog.Builder(VideoAdActivity.this,
						AlertDialog.THEME_DEVICE_DEFAULT_DARK)
						.setMessage(message)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {

									}
								}).create().show();
				// The result is confirmed right after the dialog is shown, not from its button, so
				// the page script continues without waiting for the user.
				result.confirm();
			}
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			VideoAdActivity.this.setTitle(title);
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			VideoAdActivity.this.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onGeolocationPermissionsHidePrompt() {
			super.onGeolocationPermissionsHidePrompt();
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			// The answer is passed with retain set to false, so the page's next location request
			// asks again.
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// 由用户决定是否允许网页获取位置
			new AlertDialog.Builder(VideoAdActivity.this,
					AlertDialog.THEME_DEVICE_DEFAULT_DARK)
					.setMessage(origin + " 请求获取您的位置")
					.setCancelable(false)
					.setPositiveButton("允许",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									callback.invoke(origin, true, false);
								}
							})
					.setNegativeButton("拒绝",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									callback.invoke(origin, false, false);
								}
							}).create().show();
		}

	}

	/**
	 * Decides for each navigation whether to stay in the WebView, start an APK download or hand
	 * the URL to another app.
	 */
	private class LPGClient extends WebViewClient {
 
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				Uri destinationURI = Uri.parse(url);
				String scheme = destinationURI.getScheme().toLowerCase();
				if (scheme.equals("http") || scheme.equals("https")) {
					SDKLog.e("shouldOverrideUrlLoading http ", " --> " + url);
					if (destinationURI.getPath().toLowerCase().endsWith(".apk")) 
					{ 
						SDKLog.e("shouldOverrideUrlLoading ", " --> " + url);
						sendTrack(click);
						downloadApk(url);
						finish();
				
					} else {
						view.loadUrl(url);
					}
					return true;
				} else if (scheme.equals("tel")) {
					sendTrack(click);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri.parse(url));
					context.startActivity(intent);
				} else if (scheme.equals("sms")) {
					sendTrack(click);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri.parse(url));
					context.startActivity(intent);
				} else {
					sendTrack(click);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri.parse(url));
					context.startActivity(intent);
					finish();
				}
				// tel, sms and other schemes all report the URL as handled so the WebView never
				// tries to load it.
				return true;
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@Override
	protected void onDestroy() {
		// The listener is told about close or failure only while videoPlayerView is set;
		// onVideoError clears it first.
		try {
			if (videoPlayerView != null) {
				if (isComplete) {
					if (TormeVexVideo.getInstance()
							.getVideoAdListener() != null) {
						TormeVexVideo.getInstance().getVideoAdListener()
								.onVideoAdClose();
					}
				} else {
					if (TormeVexVideo.getInstance()
							.getVideoAdListener() != null) {
						TormeVexVideo.getInstance().getVideoAdListener()
								.onVideoAdPlayFailed("Video play error");
					}
				}
				videoPlayerView.stopAd();
				videoPlayerView = null;
			}
			if (adWebView != null) {
				adWebView.destroy();
			}
			System.gc();
		} catch (Throwable e) {
		}
		super.onDestroy();
	}

	/**
	 * On ACTION_UP, a landing URL ending in ".apk" sends click tracking, starts the download and
	 * closes; a null landingPageUrl throws and is swallowed.
	 */
	@Override 
	public boolean onTouch(View v, MotionEvent event) {
		try {
			if(v == adWebView){
				switch(event.getAction()){
				case MotionEvent.ACTION_UP: 
					String strlpg = landingPageUrl;
					if (strlpg.endsWith(".apk")) 
					{ 
						sendTrack(click);
						downloadApk(strlpg);
						finish();
					} 
					break;
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE: 
					break;
				default:
					break;
				}
			}	

		} catch (Exception re) {

		}

		// Returning false lets the WebView still receive and handle the touch.
		return false; 
	}

	@Override
	protected void onPause() {
		// After completion the player is hidden, so pause and resume are skipped.
		if (videoPlayerView != null&&isComplete==false) {
			videoPlayerView.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}


	@Override
	protected void onResume() {
		if (videoPlayerView != null&&isComplete==false) {
			videoPlayerView.resume();
		}
		super.onResume();
	}

	@Override
	public void onVideoClick(Player mp) {
	}

	/**
	 * Reports completion, hides the player, shows the landing page and sends impression tracking,
	 * in that order.
	 */
	@Override
	public void onVideoComplete(Player mp) {
		try{
		if (TormeVexVideo.getInstance().getVideoAdListener() != null) {
			TormeVexVideo.getInstance().getVideoAdListener()
					.onVideoAdPlayComplete();
		}
		isComplete = true;
		videoPlayerView.setVisibility(View.GONE);
		adWebView.requestFocus();
		adWebView.requestLayout();
		webViewLayout.setVisibility(View.VISIBLE);
		// 上报曝光
		sendTrack(imp);
		}catch (Exception e) {

		}finally{
			// Runs even if an earlier step throws, so the close button is still attached; a zero
			// delay still queues the message, so it runs after this callback returns.
			mHandler.sendEmptyMessageDelayed(0, 0);
		}
		
	}

	@Override
	public void onVideoError(Player mp) {
		if (TormeVexVideo.getInstance().getVideoAdListener() != null) {
			TormeVexVideo.getInstance().getVideoAdListener()
					.onVideoAdPlayFailed("Video player error");
		}
		// 已上报失败，onDestroy不再重复上报
		videoPlayerView.stopAd();
		videoPlayerView = null;
		finish();
	}

	
	/**
	 * Created when the activity is built on the main thread, so its messages run on that thread
	 * where views can be touched.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				try {
					// 显示关闭按钮
					DisplayMetrics dm = getResources().getDisplayMetrics();
					float density = dm.density;
					int pixels = (int) (0.0 * density);
					int iconSize = (int) (29.0 * density);
					FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.RIGHT|Gravity.TOP);
					lp.setMargins(pixels, 13, 13, pixels);
					
					contentView.addView(closeButton, lp);
					contentView.requestLayout();
				} catch (Exception e) {
					
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Ensures video_start tracking is sent once, even if the player reports play again after a
	 * pause.
	 */
	boolean isStart = false;
	@Override
	public void onVideoPause(Player mp) {

	}

	@Override
	public void onVideoPlay(Player mp) {
		if(!isStart){
			sendTrack(video_start);
			isStart = true;
		}
	}

	@Override
	public void onVideoProgress(Player mp, int progress, int duration) {
		// Passes the player's progress and duration to the listener unchanged.
		if (TormeVexVideo.getInstance().getVideoAdListener() != null) {
			TormeVexVideo.getInstance().getVideoAdListener()
					.onVideoAdPlayProgress(progress, duration);
		}
	}

	@Override
	public void onVideoResume(Player mp) {
		
	}

	@Override
	public void onVideoVolumeChanged(Player mp, int volume) {
		
	}
	

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		SDKLog.e("onDownloadStart ", " --> " + url+mimetype);
		// Only APK downloads are acted on; any other MIME type is ignored and the activity stays
		// open.
		if (mimetype.equals("application/vnd.android.package-archive")) 
		{ 
			downloadApk(url); 
			sendTrack(click);
			VideoAdActivity.this.finish();
		}		
	}

	/**
	 * Stores the download record first, then shows the downloading toast and asks DownloadService
	 * to fetch the URL, passing it under the lpg key along with pkg.
	 */
	private void downloadApk(String url) {
		insertDownloadRecord(context, url);
		Utils.showToast(context, Constants.MSG_DOWNLOADING);
		Bundle b = new Bundle();
		b.putString(ParserTags.lpg,url);
		b.putString(ParserTags.pkg,pkg);
		DownloadService.actionDownloadService(context, DownloadService.ACTION_DOWNLOAD_START, b);
	}

	/**
	 * Builds a record holding the URL, package name (only when non-empty), the string forms of the
	 * three tracking lists, notify, the app name, this app's package as owner and today's day
	 * value, then inserts it; any exception is swallowed so the download still starts.
	 */
	public void insertDownloadRecord(Context context,String url) {
		try{
		Record record = new Record();
		record.setUrl(url);
		if(!TextUtils.isEmpty(pkg))
		{
			record.setPkgName(pkg);
		}
		record.setDownsucc(Utils.list2String(down_succ));
		record.setInstallsucc(Utils.list2String(install_succ));
		record.setAppactive(Utils.list2String(active));
		record.setNotify(notify);
		record.setAppname(app_name);
		record.setOwner(context.getPackageName());
		record.setDayofyear(Device.getToday());
		long ret = DatabaseUtils.insertRecord(context, record);
		SDKLog.e("onDownloadStart ", " --> " + url+" = "+ret);
		}catch(Exception e){
			
		}
	}

}
