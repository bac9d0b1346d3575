package com.tormevex.video;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.cysarel.manager.AdManager;
import com.cysarel.model.AdResource;
import com.cysarel.network.ConfigPrefs;
import com.cysarel.network.DownloadTask;
import com.cysarel.network.ResponseParser;
import com.ixderia.sgsdk.adsdk.TGSDKADBaiyun;
import com.ixderia.sgsdk.adsdk.TGSDKADBianxianmao;
import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.tormevex.video.widget.VideoPlayerView;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import adserver.AdServerStandIn;

/**
 * An example host app under Robolectric: shows each of the SDK's jobs once and prints what the SDK reports.
 * Robolectric's WebView and VideoView neither render nor play, so it calls their callbacks as a page and the
 * media framework would. Run with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    private static void say(String line) {
        System.out.println("[example] " + line);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws Exception {
        AdServerStandIn server = AdServerStandIn.startAsProxy(new File("."));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);

        AdBanner banner = new AdBanner(host, AdSize.Size_320X50, "demo");
        banner.setAdBannerListener(new AdBannerListener() {
            public void onAdError(String error) { say("banner: onAdError " + error); }
            public void onAdShow(Object tag) { say("banner: onAdShow"); }
            public void onAdClick() { say("banner: onAdClick"); }
        });
        host.setContentView(banner);
        waitFor(() -> banner.frontWebView != null);
        banner.frontWebView.jsAgent.adClick("http://tracker.example/track/banner/touch?x=IT_CLK_PNT_DOWN_X");
        say("banner: click opened " + shadowOf(host).getNextStartedActivity().getStringExtra("url"));

        InterstitialAd interstitial = new InterstitialAd(host, "demo");
        interstitial.setInterstitialAdListener(new InterstitialAdListener() {
            public void onInterstitialAdFailed(String errCode) { say("interstitial: onInterstitialAdFailed " + errCode); }
            public void onInterstitialAdReady() { say("interstitial: onInterstitialAdReady"); }
            public void onInterstitialAdClick() { say("interstitial: onInterstitialAdClick"); }
            public void onInterstitialAdClose() { say("interstitial: onInterstitialAdClose"); }
            public void onInterstitialAdShow() { say("interstitial: onInterstitialAdShow"); }
        });
        interstitial.loadInterstitialAd();
        waitFor(() -> interstitial.frontWebView != null);
        shadowOf(interstitial.frontWebView).getWebViewClient().onPageFinished(interstitial.frontWebView, "about:blank");
        interstitial.showInterstitialAd(host);
        ((ViewGroup) interstitial.frontWebView.getParent()).getChildAt(1).performClick();

        FrameLayout root = new FrameLayout(host);
        host.setContentView(root);
        FullScreenAd fullScreen = new FullScreenAd(host, root, "demo", new FullScreenAdListener() {
            public void onFullScreenAdFailed(String message) { say("full screen: onFullScreenAdFailed " + message); }
            public void onFullScreenAdShow() { say("full screen: onFullScreenAdShow"); }
            public void onFullScreenAdDismiss() { say("full screen: onFullScreenAdDismiss"); }
        });
        waitFor(() -> fullScreen.frontWebView != null);
        shadowOf(fullScreen.frontWebView).getWebViewClient().onPageFinished(fullScreen.frontWebView, "about:blank");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        TormeVexVideo video = TormeVexVideo.getInstance();
        video.setVideoAdListener(new VideoAdListener() {
            public void onVideoAdReady() { say("video: onVideoAdReady"); }
            public void onVideoAdPlayFailed(String msg) { say("video: onVideoAdPlayFailed " + msg); }
            public void onVideoAdPlayComplete() { say("video: onVideoAdPlayComplete"); }
            public void onVideoAdPlayProgress(int time, int duration) { say("video: onVideoAdPlayProgress"); }
            public void onVideoAdClose() { say("video: onVideoAdClose"); }
            public void onVideoAdFailed(String msg) { say("video: onVideoAdFailed " + msg); }
        });
        video.loadVideoAd(host, "demo");
        waitFor(video::isVideoAdReady);
        video.playVideoAd(host);
        Intent play = shadowOf(host).getNextStartedActivity();
        ActivityController<VideoAdActivity> playerController = Robolectric.buildActivity(VideoAdActivity.class, play).setup();
        Activity player = playerController.get();
        ViewGroup content = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        VideoView videoView = ((VideoPlayerView) content.getChildAt(1)).getVideoView();
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        content.getChildAt(2).performClick();
        playerController.destroy();

        ConfigPrefs.getInstance(host);
        AdResource resource = new AdResource(AdResource.appendUid("preload"));
        resource.setInfo(ResponseParser.parse("{\"video\": {\"url\": \"http://api.adserver.example/video/ad.mp4\"},"
                + " \"landing_page\": {\"url\": \"http://api.adserver.example/preload/page.html\", \"click_to_action\": {}},"
                + " \"tracker\": {\"download_end\": \"http://tracker.example/track/preload/state?ad=1\"}}"));
        AdManager.getInstance().addResource(resource);
        new DownloadTask().execute(resource);
        waitFor(() -> resource.getState() != 0);
        say("preload: state " + resource.getState() + ", found " + (AdManager.getInstance().findLoadedResource("preload") != null)
                + ", page saved at " + resource.getInfo().getCampaignId());

        shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        TGSDKADConfig interact = new TGSDKADConfig(TGSDKADConfig.TGAdType.TGAdType3rdInteract, "interact");
        TGSDKAD mediation = new TGSDKAD(host, Map.of("BaiyunAppKey", "key1", "BaiyunPositionId", "pos2",
                "BianxianmaoAppKey", "bk"));
        for (ITGSDKAD adapter : new ITGSDKAD[] {new TGSDKADBaiyun(), new TGSDKADBianxianmao()}) {
            adapter.preload(host, mediation, interact, null);
            say(adapter.name() + ": checkParams " + adapter.checkParams(mediation) + ", couldShow " + adapter.couldShow(interact));
            adapter.show(host, mediation, interact);
            say(adapter.name() + ": opened " + shadowOf(host).getNextStartedActivity().getStringExtra("url"));
        }

        Thread.sleep(500);
        for (String request : server.requests()) {
            if (request.contains("/track/")) {
                say("tracker hit: " + request);
            }
        }
        server.stop();
    }
}
