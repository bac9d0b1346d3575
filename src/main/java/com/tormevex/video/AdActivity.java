/*
 * Shows the page named by the "url" intent extra in a full-screen portrait WebView with a close
 * button, and decides where each link from that page goes. onCreate builds the view tree and
 * starts the load, and LPGClient intercepts every navigation. Links to .apk files and WebView
 * downloads with the APK mime type are recorded in the database, handed to DownloadService, and
 * close the activity. Other web links load in place, and other schemes open through VIEW intents.
 * The static flag isInit_OK is reset in onCreate and set once a page finishes loading or an apk
 * link is taken; until then the back key is ignored.
 */
package com.tormevex.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;

import com.tormevex.video.utils.DatabaseUtils;
import com.tormevex.video.utils.Record;
import com.tormevex.video.utils.SDKLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 负责调用落地页
 * 这里边封装了一个WebView组件，用来显示我们的信息
 */
public class AdActivity extends Activity implements DownloadListener {
	/**
	 * This activity itself, used as the Context for the toast, the database record, the download
	 * service and the outgoing intents.
	 */
	private Activity context;
	private WebView adWebView;
	
	ImageButton closeButton;
	FrameLayout pageLayout;
 
	/**
	 * Static and volatile, so the flag is shared by every instance of this activity. Because each
	 * onCreate resets it to false, opening a new instance blocks the back key for all of them
	 * until a page finishes.
	 */
	private static volatile boolean isInit_OK = false;
	/**
	 * Public and static; this class only resets it to 0 in onCreate and never writes it otherwise.
	 */
	public static long databaseId = 0L;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = AdActivity.this;
 
		// All setup sits in one try that catches Throwable, so a failure part-way leaves whatever
		// was built so far, possibly with no content view set.
		try {
			isInit_OK = false;
			databaseId = 0L;
			
			// Window features must be requested before setContentView, which is why this comes
			// first and setContentView is called only at the end.
			getWindow().requestFeature(Window.FEATURE_PROGRESS);
			getWindow().setFeatureInt(
					Window.FEATURE_PROGRESS,
					Window.PROGRESS_VISIBILITY_ON);
			setProgressBarIndeterminateVisibility(true);
			setProgressBarVisibility(true);


			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	 
			Intent intent = getIntent();
			String adurl = intent.getStringExtra("url");
	 
			FrameLayout frameLayout= new FrameLayout(this);
			pageLayout = new FrameLayout(this);
			pageLayout.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	 
			adWebView = new WebView(this);
	 
			adWebView.setAnimationCacheEnabled(true);
			adWebView.setDrawingCacheEnabled(true);

			adWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			adWebView.setHorizontalScrollBarEnabled(false);
			adWebView.setVerticalScrollBarEnabled(true);
			adWebView.setVerticalScrollbarOverlay(true);
	
			// CookieManager is a process-wide singleton, so this turns on cookies for every
			// WebView in the app, not just this one.
			CookieManager.getInstance().setAcceptCookie(true);
			
			
			WebSettings webSettings = adWebView.getSettings();
			
			webSettings.setJavaScriptEnabled(true);
			
			webSettings.setDefaultTextEncodingName("utf-8");
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setGeolocationEnabled(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setSupportZoom(false);
			webSettings.setBuiltInZoomControls(false);
			webSettings.setSaveFormData(true);
	 
			webSettings.setAppCacheEnabled(true);
			// LOAD_CACHE_ELSE_NETWORK serves cached resources even when they are expired and uses
			// the network only on a cache miss.
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			
			webSettings.setLightTouchEnabled(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			
			// html5
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			webSettings.setDomStorageEnabled(true);
			
			webSettings.setDatabaseEnabled(true);
			 // Below API 19 the database path is set by hand under the app's data directory; from
			 // API 19 on, WebView manages that path itself and the setting has no effect.
			 if(Build.VERSION.SDK_INT < 19) {
				 String path = "/data/data/" + context.getPackageName() + "/databases/";
				 webSettings.setDatabasePath(path);
			 }
			// 80 * 1024 * 1024 = 83,886,080 bytes.
			webSettings.setAppCacheMaxSize(80*1024* 1024);
			File appCacheDir = AdActivity.this.getCacheDir();
			if (appCacheDir != null) {
				String appCachePath = appCacheDir.getAbsolutePath();
				webSettings.setAppCachePath(appCachePath);
			}
	 
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			
			if (Build.VERSION.SDK_INT >= 16) { // Build.VERSION_CODES.JELLY_BEAN
				adWebView.setScrollBarSize(2);
			} // if
			

			adWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			
			adWebView.setWebViewClient(new LPGClient());
			adWebView.setWebChromeClient(new LPGWebChromeClient());
			adWebView.setDownloadListener(this);

			// The load starts before the WebView is attached to the layout; its callbacks reach
			// LPGClient and LPGWebChromeClient, which are set just above.
			adWebView.loadUrl(adurl);

			LayoutParams lp = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			pageLayout.addView(adWebView, lp);
 
			DisplayMetrics dm = getResources().getDisplayMetrics();
			try {			
				ImageButton btn = new ImageButton(this);//创建退出按钮
				InputStream ins = getAssets().open("tormevex_close.png");
				Drawable d = Drawable.createFromStream(ins, "tormevex_close.png");
				ins.close();
				btn.setBackgroundDrawable(d);
				
				// The size is in dp and the 25 margins are raw pixels. At density 2.0, iconSize =
				// (int)(34 * 2.0) = 68 px, and the button sits 25 px from the top and right edges,
				// with 0 on the other sides.
				float scale = dm.density;
	            int pixels=(int)(0 * scale);
	            int iconSize = (int)(34 * scale);
	            LayoutParams params = new FrameLayout.LayoutParams(iconSize, iconSize, (Gravity.TOP | Gravity.RIGHT));
	            params.setMargins(pixels, 25, 25, pixels);
	            pageLayout.addView(btn, params); 
	            
				btn.setOnClickListener(new View.OnClickListener(){
		    		@Override
		            public void onClick(View v) {
		    			finish();
		            }
		    	});
			} catch (IOException e) {
				// If the close image asset cannot be opened, no close button is added, but the
				// page still shows.
				e.printStackTrace();
			}
			
			frameLayout.addView(pageLayout);
            setContentView(frameLayout);   
            
            enableSystemUIAutoDimming();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Created while the activity is constructed on the main thread, so this Handler runs on the
	 * main looper. Message 0 comes from onPageFinished.
	 */
	Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
            switch(msg.what){
                case 0:
                    try {
                    	DisplayMetrics dm = getResources().getDisplayMetrics();
                    	float scale = dm.density;
                        int pixels=(int)(0 * scale);
                        int iconSize = (int)(50 * scale);
                        LayoutParams params = new FrameLayout.LayoutParams(iconSize, iconSize, (Gravity.TOP | Gravity.LEFT));
                        // 50 dp square at the top-left, with margins of 10 raw pixels on the left
                        // and top.
                        params.setMargins(10, 10, pixels, pixels);
                        
                        pageLayout.addView(closeButton, params);
                        pageLayout.requestLayout();
					} catch (Exception e) {
					} finally{
						// The flag is set in finally, so the back key is unblocked after the first
						// page finishes even if adding the button throws.
						isInit_OK = true;
					} 
                break;
          
            }
        }
    };
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy to release its resources.
		if (adWebView != null) {
			adWebView.destroy();
		}
		super.onDestroy();
	}
	
    /**
     * Before isInit_OK is true, a back press returns false without calling super, so it does
     * nothing. After that, back first walks the WebView's history and falls through to the default
     * behaviour only when there is no page to go back to.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// 初始化完成前屏蔽返回键
        	if(isInit_OK){
        		if (adWebView.canGoBack()) {
        			adWebView.goBack();
        		} else {
        			ret = super.onKeyDown(keyCode, event);
        		}
        	}
        } else {
        	ret = super.onKeyDown(keyCode, event);
        }
        
        return ret;
    }
    
    /**
     * Records the URL, shows a toast, then starts DownloadService with the URL under
     * ParserTags.lpg and an empty package name.
     */
    private void downloadApk(String uri){
    	insertDownloadRecord(context, uri);
		Utils.showToast(context, Constants.MSG_DOWNLOADING);
		Bundle bundle = new Bundle();
		bundle.putString(ParserTags.lpg, uri);
		bundle.putString(ParserTags.pkg, "");
		DownloadService.actionDownloadService(context, DownloadService.ACTION_DOWNLOAD_START, bundle);
    }
    /**
     * Any exception here is swallowed, so a failed insert does not stop the download that follows
     * in downloadApk.
     */
    public void insertDownloadRecord(Context context, String url){
    	try {    		
    		Record record = new Record();
    		record.setUrl(url);
    		record.setOwner(context.getPackageName());
    		record.setDayofyear(Device.getToday());
    		long id = DatabaseUtils.insertRecord(context, record);
    		 SDKLog.e("onDownloadStart ", " --> " + url + " = " + id);
		} catch (Exception e) {
		}
    }
    
    @Override
    public void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    }
    /**
     * Dims the system bars to low-profile mode on the main looper. Whenever the visibility flags
     * return to 0 (the bars come back), the same runnable is posted again after 2000 ms to dim
     * them once more.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void enableSystemUIAutoDimming(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            final Handler handler = new Handler(Looper.getMainLooper());
            final Runnable dimmingRunnable = new Runnable(){
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void run(){
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            };
            handler.post(dimmingRunnable);
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener(){
                @Override
                public void onSystemUiVisibilityChange(int visibility){
                    if (visibility == 0)
                        handler.postDelayed(dimmingRunnable, 2000);
                }
            });
        }
    }
	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		// Only the APK mime type is handled; any other download from the page is ignored, and the
		// activity stays open.
		if(mimetype.equals("application/vnd.android.package-archive")){
			downloadApk(url);
			finish();
		}
	}
	 
	private class LPGClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String destinationUrl) {
			// Every handled branch returns true, so the WebView never navigates on its own; web
			// links are loaded explicitly with view.loadUrl.
			boolean ret = true;
			try{
				
				
				SDKLog.e("AdActivity shouldOverrideUrlLoading", destinationUrl + " ");
				Uri destinationURI = Uri.parse(destinationUrl);
				String destinationProtocol = destinationURI.getScheme();
				// A URL with no scheme makes getScheme return null, so toLowerCase throws, and the
				// catch falls back to the default WebViewClient handling.
				destinationProtocol = destinationProtocol.toLowerCase();
	 
				if (destinationProtocol.equals("http")
						|| destinationProtocol.equals("https")) {
					String subPath = destinationURI.getPath().toLowerCase();
					SDKLog.e("AdActivity shouldOverrideUrlLoading", destinationURI.getScheme() + " " + subPath.endsWith(".apk"));
					if(subPath.endsWith(".apk")){
						downloadApk(destinationUrl);
						// Unblocks the back key, since no page-finished event will come for this
						// link.
						isInit_OK=true; 
						AdActivity.this.finish();
						ret = true;
					}else{
						/*
						 * 当WebView加载一个网页的时候，网页本身可能做了一些设置， 显示效果可能不受我们直接控制。 我们可以注入JavaScript代码，
						 * 对页面的内容做相应的调整。
						 */
						String css = "var imgs = document.getElementsByTagName('img');"  
				                   + "for(var i = 0; i<imgs.length; i++){"  
				                   + "imgs[i].style.width = '100%';"  
				                   + "imgs[i].style.height = 'auto';"  
				                   + "}";
						//获取页面中所有的img标签，把宽度设为100%，高度设为auto。
						view.loadUrl("javascript:" + css);
						// The image-resizing script runs in the document that is currently loaded,
						// and then the destination load starts.
						view.loadUrl(destinationUrl);
						ret = true;
					}
				} else if(destinationProtocol.equals("tel")) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			intent.setData(Uri.parse(destinationUrl));
        			context.startActivity(intent);
				} else if(destinationProtocol.equals("sms")) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			intent.setData(Uri.parse(destinationUrl));
        			context.startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			intent.setData(Uri.parse(destinationUrl));
        			context.startActivity(intent);
        			AdActivity.this.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ret =super.shouldOverrideUrlLoading(view, destinationUrl);
			}
			
			return ret;
		}
	 
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Sent on every page finish, including each later navigation, not only the first load.
			mHandler.sendEmptyMessage(0);
		}
	 
	    // 网页开始加载的时候
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	private class LPGWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
			Log.e("onJsAlert "+ isFinishing(),isDestroyed()+" onJsAlert:" + message);
			// Once the activity is finishing or destroyed, the alert is dropped but still reported
			// as handled.
			if(isDestroyed() || isFinishing()) {
			    return true;  
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(AdActivity.this)
		            .setMessage(message)
		            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							
						}
					}).create();
				alertDialog.show();

				// The result is confirmed right after the dialog appears, so the page's script
				// resumes without waiting for the user to tap the button.
				result.confirm();
				
				return true;
			}
		}
	    @Override
	    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
	        Log.e("onJsConfirm", "onJsConfirm:" + message);
	        return super.onJsConfirm(view, url, message, result);
	    }

	    @Override
	    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
	        Log.e("onJsPrompt", "onJsPrompt:" + message);
	        return super.onJsPrompt(view, url, message, defaultValue, result);
	    }
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			// The page title becomes the activity title.
			AdActivity.this.setTitle(title); // 在这里设置标题内容
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			AdActivity.this.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
	 
		@Override
		public void onGeolocationPermissionsHidePrompt() {
			super.onGeolocationPermissionsHidePrompt();
		}
	 
		// 网页请求地理定位的，由用户决定是否允许
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			// The dialog cannot be cancelled, so the callback is always invoked with the user's
			// answer. The third argument, false, means the choice is not kept, so the page is
			// asked again on its next request.
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			new AlertDialog.Builder(AdActivity.this)
	            .setMessage(origin + " 请求获取您的位置")
	            .setCancelable(false)
	            .setPositiveButton("允许", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						callback.invoke(origin, true, false);
					}
				})
	            .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						callback.invoke(origin, false, false);
					}
				}).create().show();
		}
	 
	}

	
}
