package com.tormevex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import adserver.TestHost;

@RunWith(RobolectricTestRunner.class)
public class DisplayAdsTest {

    private final List<String> events = new ArrayList<>();
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    private AdBannerListener bannerListener() {
        return new AdBannerListener() {
            public void onAdError(String error) { events.add("error " + error); }
            public void onAdShow(Object tag) { events.add("show"); }
            public void onAdClick() { events.add("click"); }
        };
    }

    /** A banner as a host layout declares it, attached to the host's window. */
    private AdBanner showBannerFromLayout() throws Exception {
        int layout = activity.getResources().getIdentifier("host_banner", "layout", activity.getPackageName());
        AdBanner banner = (AdBanner) LayoutInflater.from(activity).inflate(layout, null);
        banner.setAdBannerListener(bannerListener());
        controller.windowFocusChanged(true);
        activity.setContentView(banner);
        TestHost.waitUntil(() -> events.contains("show"));
        return banner;
    }

    @Test
    public void bannerShowsTheServedHtmlAndRefreshes() throws Exception {
        AdBanner banner = showBannerFromLayout();

        TestHost.awaitHit("POST https://api.adserver.example/Api/AdTrack/index");
        assertTrue(shadowOf(banner.frontWebView).getLastLoadDataWithBaseURL().data.contains("Banner"));
        TestHost.awaitHit("http://tracker.example/track/banner/imp");
        assertEquals(320, banner.viewSwitcher.getLayoutParams().width);

        shadowOf(banner.frontWebView).getWebViewClient().onPageFinished(banner.frontWebView, "about:blank");
        assertEquals(banner.frontWebView, banner.viewSwitcher.getCurrentView());

        int requests = TestHost.server().requests().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        TestHost.waitUntil(() -> banner.backWebView != null);
        shadowOf(banner.backWebView).getWebViewClient().onPageFinished(banner.backWebView, "about:blank");
        assertEquals(2, banner.viewSwitcher.getChildCount());
        assertTrue(TestHost.server().requests().size() > requests);
    }

    @Test
    public void bannerReportsTheServersMessageWhenItHasNoAd() throws Exception {
        AdBanner banner = new AdBanner(activity, AdSize.Size_320X50, "unknown");
        banner.setAdBannerListener(bannerListener());
        activity.setContentView(banner);

        TestHost.waitUntil(() -> !events.isEmpty());
        assertEquals("error no ad of type 2 for unknown", events.get(0));
    }

    @Test
    public void pageCallsReachTheListenerTrackersAndLandingPage() throws Exception {
        AdWebView webView = showBannerFromLayout().frontWebView;
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 11f, 21f, 0));

        webView.jsAgent.adClick("http://tracker.example/track/banner/touch?x=IT_CLK_PNT_DOWN_X&y=IT_CLK_PNT_UP_Y");
        assertTrue(events.contains("click"));
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("http://api.adserver.example/page/landing.html", landing.getStringExtra("url"));
        TestHost.awaitHit("http://tracker.example/track/banner/click");
        TestHost.awaitHit("http://tracker.example/track/banner/touch?x=10.0&y=21.0");

        webView.jsAgent.getShowUrl("http://tracker.example/track/show/a@@http://tracker.example/track/show/b");
        TestHost.awaitHit("/track/show/a");
        TestHost.awaitHit("/track/show/b");
    }

    @Test
    public void bannerKeepsRefreshingWhileAnotherIsDetachedAndResumesOnceReattached() throws Exception {
        FrameLayout root = new FrameLayout(activity);
        controller.windowFocusChanged(true);
        activity.setContentView(root);
        AdBanner[] banners = { new AdBanner(activity, AdSize.Size_320X50, "unknown"),
                new AdBanner(activity, AdSize.Size_320X50, "unknown") };
        for (int i = 0; i < banners.length; i++) {
            String name = "banner" + i + " ";
            banners[i].setAdBannerListener(new AdBannerListener() {
                public void onAdError(String error) { events.add(name + error); }
                public void onAdShow(Object tag) { }
                public void onAdClick() { }
            });
            root.addView(banners[i]);
        }
        String noAd = "no ad of type 2 for unknown";
        TestHost.waitUntil(() -> events.size() == 2);

        root.removeView(banners[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        TestHost.waitUntil(() -> events.size() == 3);
        root.addView(banners[1]);
        TestHost.waitUntil(() -> events.size() == 4);
        assertEquals(List.of("banner0 " + noAd, "banner1 " + noAd), events.subList(2, 4));
    }

    @Test
    public void interstitialLoadsShowsClosesAndRefusesAQuickReload() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        InterstitialAd ad = new InterstitialAd(activity, "demo");
        TestHost.server();
        ad.showInterstitialAd(activity);
        ad.setInterstitialAdListener(new InterstitialAdListener() {
            public void onInterstitialAdFailed(String errCode) { events.add("failed " + errCode); }
            public void onInterstitialAdReady() { events.add("ready"); }
            public void onInterstitialAdClick() { events.add("click"); }
            public void onInterstitialAdClose() { events.add("close"); }
            public void onInterstitialAdShow() { events.add("show"); }
        });
        ad.loadInterstitialAd();
        TestHost.awaitHit("POST https://api.ad-service.example/Api/AdTrack/index");
        TestHost.waitUntil(() -> ad.frontWebView != null);
        assertFalse(ad.isInterstitialAdReady());
        shadowOf(ad.frontWebView).getWebViewClient().onPageFinished(ad.frontWebView, "about:blank");
        assertTrue(ad.isInterstitialAdReady());

        ad.showInterstitialAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.frontWebView.isAttachedToWindow());
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) ad.frontWebView.getRootView().getLayoutParams();
        assertEquals(activity.getWindow().getDecorView().getWindowToken(), window.token);
        TestHost.awaitHit("http://tracker.example/track/interstitial/imp");
        ImageButton close = (ImageButton) ((ViewGroup) ad.frontWebView.getParent()).getChildAt(1);
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ad.frontWebView.isAttachedToWindow());
        ad.showInterstitialAd(activity);

        ad.loadInterstitialAd();
        assertEquals(List.of("ready", "show", "close", "failed 请求过于频繁"), events);
    }

    @Test
    public void fullScreenAdShowsInTheHostsViewGroupThenDismisses() throws Exception {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        FullScreenAdListener listener = new FullScreenAdListener() {
            public void onFullScreenAdFailed(String message) { events.add("failed " + message); }
            public void onFullScreenAdShow() { events.add("show"); }
            public void onFullScreenAdDismiss() { events.add("dismiss"); }
        };
        FullScreenAd ad = new FullScreenAd(activity, root, "demo", listener);
        TestHost.waitUntil(() -> ad.frontWebView != null);
        TestHost.awaitHit("http://tracker.example/track/fullscreen/imp");

        shadowOf(ad.frontWebView).getWebViewClient().onPageFinished(ad.frontWebView, "about:blank");
        assertEquals(ad.frontWebView, root.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("show", "dismiss"), events);

        new FullScreenAd(activity, root, "demo", listener);
        assertEquals("failed 请求过于频繁!", events.get(2));
    }
}
