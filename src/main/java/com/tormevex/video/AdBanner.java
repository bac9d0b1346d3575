/*
 * Shows server-supplied banner ads as HTML in two WebViews that take turns inside a ViewSwitcher,
 * refreshing on a timer. sendADRequest queues a JSON request in HttpUtil with this view as
 * listener, and onResult posts a successful Ad to mHandler as MSG_SHOW_AD. The handler loads the
 * HTML into the front WebView the first time and into the back WebView after that, and sends
 * impression tracking. When AdWebClient reports the page finished, onLoadAdFinish shows the new
 * view, and the end of the out-animation swaps the front and back references. Refresh runs as one
 * delayed MSG_REQ_AD message, cancelled on detach, by destory(), or by an interval of -1 or 0.
 */
package com.tormevex.video;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import com.tormevex.video.animation.SwitchAnime;
import com.tormevex.video.animation.SwitchAnimeFactory;
import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.net.TaskEntity;
import com.tormevex.video.utils.SDKLog;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 网幅广告
 */
public class AdBanner extends FrameLayout implements TaskEntity.OnResultListener {
    /**
     * True only between onAttachedToWindow and onDetachedFromWindow; while false, sendADRequest
     * sends nothing and reports an error instead.
     */
    private volatile boolean isOnScreen;
    protected ViewSwitcher viewSwitcher;
    /**
     * initAdView strips spaces from this key and lowercases it, so every constructor needs a
     * non-null key.
     */
    private String magic_key;
 
    private int animeType;
    /**
     * Type of the switch animation currently installed; generateSwitchAnime rebuilds the
     * animations only when a random pick differs from it.
     */
    private int lastAnimeType;
    protected AdBannerListener adListener;
  
    protected int adSize;
    
    /**
     * Seconds between requests; -1 means refresh is off, and the MSG_REQ_AD handler and
     * onAttachedToWindow both check for it.
     */
    private int requestInterval = 15;// 刷新时间（秒）

    protected Context context;
    
 

    /**
     * frontWebView is the view on display and backWebView takes the next ad; switchAdView swaps
     * the two after each transition.
     */
    protected AdWebView frontWebView;
    protected AdWebView backWebView;
    private AdWebClient adWebClient;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so WebView
     * work posted here runs on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case Constants.MSG_REQ_AD:
            	//加载按钮广告
                if (requestInterval != -1) {
                    // A request is sent only while the window has focus, but the message always
                    // reschedules itself, so polling carries on while unfocused; with the default
                    // 15 the next run comes 15000 ms later.
                    if (adbanner.hasWindowFocus()) {
                        sendADRequest();
                    }
                    // Removing before re-sending keeps at most one MSG_REQ_AD pending.
                    mHandler.removeMessages(Constants.MSG_REQ_AD);
                    mHandler.sendEmptyMessageDelayed(Constants.MSG_REQ_AD,
                            requestInterval * 1000);
                }
                break;
                
            // The first ad creates frontWebView. Later ads go into backWebView, which is created
            // once and then reused. The single shared adWebClient has its ad replaced, so click
            // handling always refers to the newest ad.
            case Constants.MSG_SHOW_AD:
            	//开始加载广告
                Ad ad = (Ad) msg.obj;              
                String html = ad.html;               
                if (frontWebView == null) {               	
                    frontWebView = new AdWebView(context);
                    frontWebView.setAd(ad);
                    frontWebView.getSettings().setSupportZoom(false);
                    frontWebView.setBackgroundColor(0);
                    frontWebView.setWebViewClient(adWebClient);
                    adWebClient.setAd(ad);
                    frontWebView.loadDataWithBaseURL("", html, "text/html",
                            "UTF-8", "");
                    if (adListener != null) {
                        frontWebView.setBannerListener(adListener);
                        adListener.onAdShow(adbanner);
                    }
                } else {
                    if (backWebView == null) {
                        backWebView = new AdWebView(context);
                        backWebView.setBackgroundColor(0);
                        backWebView.getSettings().setSupportZoom(false);
                    }
                    backWebView.setWebViewClient(adWebClient);
                    adWebClient.setAd(ad);
                    backWebView.setAd(ad);
                    backWebView.loadDataWithBaseURL("", html, "text/html",
                            "UTF-8", "");
                    if (adListener != null) {
                        backWebView.setBannerListener(adListener);
                        adListener.onAdShow(adbanner);
                    }
                }              
                // Impressions are tracked as soon as loading starts, not when the page finishes.
                sendShowTrack(ad.imp);
                break;
            }
        }
    };

    /**
     * Called from the page-finished callback. With 0 children the first ad is added as front; with
     * 1 the back view is added and shown; with 2 the back view is just shown. Detaching the front
     * view's client stops the outgoing page from firing callbacks. Animations are chosen first so
     * the switch uses them. Exceptions are swallowed.
     */
    private void onLoadAdFinish() {
        generateSwitchAnime();
        try {
            switch (viewSwitcher.getChildCount()) {
            case 0:
                viewSwitcher.addView(frontWebView);
                break;
            case 1:
                frontWebView.setWebViewClient(null);
                viewSwitcher.addView(backWebView);
                viewSwitcher.setDisplayedChild(viewSwitcher
                        .indexOfChild(backWebView));
                break;
            default:
                frontWebView.setWebViewClient(null);
                viewSwitcher.setDisplayedChild(viewSwitcher
                        .indexOfChild(backWebView));
                break;
            }
        } catch (Exception e) {
        }
    }

    public void setAdBannerListener(AdBannerListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Self reference used inside the anonymous Handler and the inner callback classes, where this
     * means the inner object.
     */
    private AdBanner adbanner;

    public AdBanner(Context context, int adSize, String magic_key) {
        super(context);
        this.context = context;
        this.magic_key = magic_key;
        this.adSize = adSize;
        adbanner = this;
        initAdView(context);
    }

    /**
     * Inflation constructor: adSize and magic_key come from attributes in the app's own resource
     * namespace, and a missing adSize gives -1, which initAdView turns into a size picked from
     * screen width.
     */
    public AdBanner(Context context,  AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        adSize = -1;
        adSize = attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res/" + context.getPackageName(),
                "adSize", -1);
        magic_key = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/" + context.getPackageName(),
                "magic_key");
        adbanner = this;
        initAdView(context);
    }

    public AdBanner(Context context, String magic_key) {
        super(context);
        this.context = context;
        this.magic_key = magic_key;
        this.adSize = -1;
        adbanner = this;
        initAdView(context);
    }

    /**
     * AdManager is initialised before AdSize.getFixAdBanner reads Device.device_width. The
     * ViewSwitcher is then sized exactly to the ad, for example Size_320X50 gives 320 by 50, and
     * centred with clipping.
     */
    private void initAdView(Context context) {
        setAnimationCacheEnabled(true);
        isOnScreen = false;
        setFocusable(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setClickable(true);
        animeType = 1;
        lastAnimeType = 1;
        magic_key = magic_key.replace(" ", "").toLowerCase();
        AdManager.getInstance().initAdManager(context);
        adWebClient = new AdWebClient(context);
        adWebClient.callback = new AdViewCallback();
        if (adSize == -1) {
            adSize = AdSize.getFixAdBanner();
        }
        viewSwitcher = new ViewSwitcher(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                AdSize.getAdWidth(adSize), AdSize.getAdHeight(adSize),
                Gravity.CENTER | Gravity.CLIP_HORIZONTAL | Gravity.CLIP_VERTICAL);
        viewSwitcher.setLayoutParams(params);
        addView(viewSwitcher);
    }

    /**
     * Connects AdWebClient events to this banner: a finished load switches views, and any page
     * start that is not Constants.URL_ABOUT_BLANK sends MSG_REQ_AD at once, fetching a new ad and
     * restarting the timer.
     */
    private class AdViewCallback implements AdWebViewCallback {

        @Override
        public void onWebViewLoadFinish(WebView webView) {
            adbanner.onLoadAdFinish();
        }

        @Override
        public void onWebViewClick(WebView webView) {

        }

        @Override
        public void onPageStarted() {
            mHandler.sendEmptyMessage(Constants.MSG_REQ_AD);
        }

    }

    /**
     * 发送请求广告
     */
    private void sendADRequest() {
        // Requests only while attached and VISIBLE. The body is {ad:{magic_key,
        // ad_type:AD_BANNER}, app, device, adwidth, adheight}. If App.app or Device.device is
        // null, nothing is sent. The task goes to the head of the queue with id MSG_REQ_AD, so
        // onResult and onError can tell it apart from tracking tasks.
        if (isOnScreen && getVisibility() == VISIBLE) {
            StringEntity stringEntity = null;
            try {
                JSONObject requestObj = new JSONObject();
                JSONObject adJSON = new JSONObject();
                adJSON.put(ParserTags.magic_key, magic_key);
                adJSON.put(ParserTags.ad_type, AdType.AD_BANNER);
                requestObj.put(ParserTags.ad, adJSON);
                if (App.app == null || Device.device == null) {
                    if (adListener != null) {
                        adListener.onAdError("参数错误");
                    }
                    return;
                } else {
                    requestObj.put(ParserTags.app, App.app);
                    requestObj.put(ParserTags.device, Device.device);
                }
                // 广告尺寸
                requestObj.put("adwidth", AdSize.getAdWidth(adSize));
                requestObj.put("adheight", AdSize.getAdHeight(adSize));
                SDKLog.e("fetchedVideoAd", requestObj.toString());
                stringEntity = new StringEntity(requestObj.toString(), "utf-8");
                HttpUtil.AddTaskToQueueHead("https://api.adserver.example/Api/AdTrack/index", stringEntity,
                        null, Constants.MSG_REQ_AD, new AdParser(), this);
            } catch (Exception e) {
                if (adListener != null) {
                    adListener.onAdError("参数错误");
                }
            }
        } else {
            if (adListener != null) {
                adListener.onAdError("This AdBanner is invisible");
            }
        }
    }

    /**
     * If the random type matches the last one, the installed animations and their listener stay as
     * they are. The out-animation listener is what calls switchAdView, so the reference swap waits
     * until the old view has animated out.
     */
    private void generateSwitchAnime() {
        int targetType = SwitchAnimeFactory.randomAnimeType();
        if (lastAnimeType != targetType) {
            lastAnimeType = targetType;
            SwitchAnime switchAnime = SwitchAnimeFactory
                    .getSwitchAnimation(targetType);
            viewSwitcher.setInAnimation(switchAnime.getSwitchInAnime(adSize));
            Animation outAnime = switchAnime.getSwitchOutAnime(adSize);
            outAnime.setAnimationListener(new SwitchAnimeListener());
            viewSwitcher.setOutAnimation(outAnime);
        }
    }

    private class SwitchAnimeListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            switchAdView();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    @Override
    protected void onAttachedToWindow() {
        // isOnScreen must be set before sendADRequest, or the request would be refused as
        // invisible; setRefreshInterval also restarts the delayed timer.
        isOnScreen = true;
        setRefreshInterval(requestInterval);
        if (requestInterval != -1) {
            sendADRequest();
        }
        super.onAttachedToWindow();
    }

    @Override
    public int getVisibility() {

        return super.getVisibility();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the flag and the pending message stops polling until the view is attached
        // again.
        isOnScreen = false;
        mHandler.removeMessages(Constants.MSG_REQ_AD);
        super.onDetachedFromWindow();
    }

    /**
     * Sets the interval to -1, so a later attach neither requests nor schedules. Also drops the
     * listener and removes both WebViews; any exception is swallowed.
     */
    public void destory() {
        try {
            requestInterval = -1;
            mHandler.removeMessages(Constants.MSG_REQ_AD);
            if (adListener != null) {
                adListener = null;
            }
            viewSwitcher.removeAllViews();
            frontWebView = null;
            backWebView = null;
        } catch (Exception e) {
        }
    }

    /**
     * 设置刷新的时间（秒）。时间间隔是及时请求到广告数据，到下次调用广告接口的时间。
     * -1为不刷新，或0为不刷新
     * 
     * @param refreshInterval
     */
    public void setRefreshInterval(int refreshInterval) {
        // Both 0 and -1 store -1 and cancel any pending message. Any other value replaces the
        // pending message with one due after that many seconds, for example 30 gives 30000 ms.
        if (refreshInterval == -1 || refreshInterval == 0) {

            requestInterval = -1;
            mHandler.removeMessages(Constants.MSG_REQ_AD);
            return;
        }
        requestInterval = refreshInterval;
        mHandler.removeMessages(Constants.MSG_REQ_AD);
        mHandler.sendEmptyMessageDelayed(Constants.MSG_REQ_AD, requestInterval * 1000);
    }

    public void switchAdView() {
        // Does nothing until a second view exists. Afterwards the view just shown becomes front,
        // and the old front is cleared to serve as back for the next ad.
        if (backWebView != null) {
            AdWebView temp = frontWebView;
            frontWebView = backWebView;
            backWebView = temp;
            backWebView.clearCache(true);
            backWebView.destroyDrawingCache();
            backWebView.clearView();
        }
    }

    private void sendShowTrack( ArrayList<String> impList) {
        try {
        // Each impression URL is queued with id MSG_TRACK_AD; onResult and onError ignore that id,
        // so responses have no effect.
        for (String url : impList) {
            HttpUtil.AddTaskToQueueHead(url, null,
                    Constants.MSG_TRACK_AD, new TrackParser(), this);
           
        }
     
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(Object result) {
        TaskEntity taskEntity = (TaskEntity) result;
        // A reply with code 0 goes through mHandler, so WebView calls run on the handler's thread.
        // Any other code is reported and restarts the countdown, so the retry comes a full
        // interval after the failure.
        if (taskEntity.taskId == Constants.MSG_REQ_AD) {
            Ad ad = (Ad) taskEntity.outObject;
            if (ad.code == 0) {
              
                mHandler.sendMessage(ActionMessage.obtain(
                        Constants.MSG_SHOW_AD, ad));
            } else {
                if (adListener != null) {
                    adListener.onAdError(ad.msg);
                }
                setRefreshInterval(requestInterval);
            }
        }

    }

    @Override
    public void onError(Object result) {
        TaskEntity taskEntity = (TaskEntity) result;
        // Transport failures for ad requests are handled like a server error: report, then a
        // full-interval retry.
        if (taskEntity.taskId == Constants.MSG_REQ_AD) {
            if (adListener != null) {
                adListener.onAdError(taskEntity.errorMsg.errorMessage);
            }
            setRefreshInterval(requestInterval);
        }

    }

   

}
