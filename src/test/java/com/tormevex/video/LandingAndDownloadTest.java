package com.tormevex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.tormevex.video.utils.DatabaseUtils;
import com.tormevex.video.utils.MD5;
import com.tormevex.video.utils.Record;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import adserver.TestHost;

@RunWith(RobolectricTestRunner.class)
public class LandingAndDownloadTest {

    private static final String LANDING = "http://api.adserver.example/page/landing.html";
    private static final String APK = "http://api.adserver.example/download/demo.apk";
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        app = RuntimeEnvironment.getApplication();
    }

    private ActivityController<AdActivity> openLandingPage() {
        return Robolectric.buildActivity(AdActivity.class, new Intent(app, AdActivity.class).putExtra("url", LANDING))
                .setup();
    }

    private static ViewGroup page(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** The next service start with this action, as Android would deliver it. */
    private Intent nextServiceStart(String action) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !action.equals(intent.getStringExtra("action")));
        return intent;
    }

    private void runDownloadService(Intent intent) {
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void landingPageShowsTheUrlWithACloseButtonAndBackStepsThroughHistory() throws Exception {
        AdActivity activity = openLandingPage().get();
        WebView webView = (WebView) page(activity).getChildAt(0);
        assertTrue(page(activity).getChildAt(1) instanceof ImageButton);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(LANDING, shadow.getLastLoadedUrl());

        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://api.adserver.example/page/second.html");
        assertEquals("http://api.adserver.example/page/second.html", shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(LANDING);
        shadow.pushEntryToHistory("http://api.adserver.example/page/second.html");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(webView.canGoBack());

        shadow.getWebViewClient().onPageFinished(webView, LANDING);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(webView.canGoBack());
        assertFalse(activity.isFinishing());
    }

    /** Both landing pages answer a page's location request with the user's choice. */
    @Test
    public void landingPagesAskTheUserBeforeAPageGetsTheLocation() throws Exception {
        List<Boolean> answers = new ArrayList<>();
        Activity videoPage = Robolectric.buildActivity(VideoAdActivity.class, new Intent(app, VideoAdActivity.class)
                .putExtra(ParserTags.video_url, "http://api.adserver.example/video/ad.mp4").putExtra(ParserTags.lpg, LANDING))
                .setup().get();
        WebView[] webViews = { (WebView) page(openLandingPage().get()).getChildAt(0),
                (WebView) page(videoPage).getChildAt(0) };
        for (WebView webView : webViews) {
            shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://api.adserver.example",
                    (origin, allow, retain) -> answers.add(allow));
            assertTrue(answers.isEmpty());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of(false), answers);
            answers.clear();
        }
    }

    @Test
    public void apkLinkStartsTheDownloadAndTelLinkStartsAView() throws Exception {
        AdActivity activity = openLandingPage().get();
        WebView webView = (WebView) page(activity).getChildAt(0);

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:10086", call.getDataString());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, APK);
        Intent download = nextServiceStart(DownloadService.ACTION_DOWNLOAD_START);
        assertEquals(APK, download.getBundleExtra("extra").getString(ParserTags.lpg));
        assertNotNull(DatabaseUtils.getRecord(app, APK, ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadSavesTheApkStartsItsInstallAndHitsTheDownloadTrackers() throws Exception {
        JSONObject served = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/ads.json").toPath())));
        Ad ad = (Ad) new AdParser().parseInBackgroud(served.getJSONObject("demo").getJSONObject("3").toString());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdWebView adView = new AdWebView(activity);
        adView.setAd(ad);
        adView.jsAgent.adClick("");

        Intent start = nextServiceStart(DownloadService.ACTION_DOWNLOAD_START);
        runDownloadService(start);
        String path = DownloadService.DL_PATH + MD5.getMD5(ad.lpg);
        TestHost.waitUntil(() -> path.equals(DatabaseUtils.getRecord(app, ad.lpg, "").getFilePath()));
        assertTrue(new File(path).isFile());
        TestHost.awaitHit("http://tracker.example/track/interstitial/down_succ");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("file://" + path), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void downloadWithNoStoredRecordIsStillInstalled() throws Exception {
        String url = APK + "?unrecorded=1";
        Bundle extra = new Bundle();
        extra.putString(ParserTags.lpg, url);
        extra.putString(ParserTags.pkg, "com.example.unrecorded");
        runDownloadService(new Intent(app, DownloadService.class).putExtra("action", DownloadService.ACTION_DOWNLOAD_START)
                .putExtra("extra", extra));

        TestHost.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Uri.parse("file://" + DownloadService.DL_PATH + MD5.getMD5(url)), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void installedPackageHitsInstallAndActiveTrackersAndLaunchesTheApp() throws Exception {
        Record record = new Record();
        record.setUrl("http://api.adserver.example/download/installed.apk");
        record.setPkgName("com.example.installed");
        record.setInstallsucc(Utils.list2String(new ArrayList<>(List.of(
                "http://tracker.example/track/installed/install"))));
        record.setAppactive(Utils.list2String(new ArrayList<>(List.of(
                "http://tracker.example/track/installed/active"))));
        DatabaseUtils.insertRecord(app, record);
        ComponentName main = new ComponentName("com.example.installed", "com.example.installed.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main,
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});

        // Robolectric registers the manifest's receiver without its data scheme: deliver as Android would
        BroadcastReceiver receiver = shadowOf(app).getRegisteredReceivers().stream()
                .map(wrapper -> wrapper.getBroadcastReceiver())
                .filter(registered -> registered instanceof PackageAddedReceiver).findFirst().get();
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.installed")));
        runDownloadService(nextServiceStart(DownloadService.ACTION_PKG_ADD));

        TestHost.awaitHit("http://tracker.example/track/installed/install");
        TestHost.awaitHit("http://tracker.example/track/installed/active");
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void checkingUnfinishedDownloadsFetchesTodaysMissingApksAgain() throws Exception {
        String url = APK + "?again=1";
        Record record = new Record();
        record.setUrl(url);
        record.setPkgName("com.example.demo");
        record.setDayofyear(Device.getToday());
        DatabaseUtils.insertRecord(app, record);
        Record old = new Record();
        old.setUrl(APK + "?old=1");
        old.setPkgName("com.example.demo");
        old.setDayofyear(Device.getToday() - 1);
        DatabaseUtils.insertRecord(app, old);

        runDownloadService(new Intent(app, DownloadService.class).putExtra("action", DownloadService.ACTION_CHECK_UNFINISH));
        TestHost.awaitHit(url);
        TestHost.waitUntil(() -> new File(DownloadService.DL_PATH + MD5.getMD5(url)).isFile());
        assertFalse(TestHost.server().requests().toString().contains("old=1"));
    }
}
