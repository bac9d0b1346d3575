package com.cysarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cysarel.constants.StatusCode;
import com.cysarel.manager.AdManager;
import com.cysarel.model.AdInfo;
import com.cysarel.model.AdResource;
import com.cysarel.network.ConfigPrefs;
import com.cysarel.network.DeviceInfo;
import com.cysarel.network.DownloadTask;
import com.cysarel.network.FileStore;
import com.cysarel.network.ReportExecutor;
import com.cysarel.network.RequestParamBuilder;
import com.cysarel.network.ResponseParser;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.TestHost;

@RunWith(RobolectricTestRunner.class)
public class CysarelLibraryTest {

    private static final String RESPONSE = "{\"video\": {\"url\": \"http://api.adserver.example/video/ad.mp4\","
            + " \"video_start_playing_trackers\": [\"http://tracker.example/track/c/start\"],"
            + " \"click_trackers\": [\"http://tracker.example/track/c/click\"], \"show_close_button_countdown\": 5},"
            + " \"landing_page\": {\"url\": \"%s\", \"landing_page_presented_trackers\": [\"http://tracker.example/track/c/lp\"],"
            + " \"click_to_action\": {\"action\": \"builtin_system\", \"url\": \"http://api.adserver.example/page/landing.html\","
            + " \"app_name\": \"com.example.demo\", \"target_url\": \"http://api.adserver.example/download/demo.apk\"}},"
            + " \"tracker\": {\"download_start\": \"http://tracker.example/track/c/preload?ad=%s\","
            + " \"download_end\": \"http://tracker.example/track/c/state?ad=%s\"},"
            + " \"interval\": {\"no_content\": 120, \"default\": 45}}";
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        app = RuntimeEnvironment.getApplication();
        ConfigPrefs.getInstance(app);
    }

    private static AdInfo parse(String landingUrl, String ad) {
        return ResponseParser.parse(String.format(RESPONSE, landingUrl, ad, ad));
    }

    private static AdResource preload(String id, AdInfo info) throws Exception {
        AdResource resource = new AdResource(AdResource.appendUid(id));
        resource.setInfo(info);
        AdManager.getInstance().addResource(resource);
        new DownloadTask().execute(resource);
        TestHost.waitUntil(() -> resource.getState() != 0);
        return resource;
    }

    @Test
    public void preloadSavesThePageAndItsFilesSoTheLoadedResourceIsFound() throws Exception {
        AdResource resource = preload("ok", parse("http://api.adserver.example/preload/page.html", "ok"));

        assertSame(resource, AdManager.getInstance().findLoadedResource("ok"));
        String html = new String(Files.readAllBytes(new File(resource.getInfo().getCampaignId()).toPath()));
        for (String name : new String[] {"style.css", "logo.png", "app.js"}) {
            File saved = new File(resource.getCachePath(), name);
            assertTrue(saved.isFile());
            assertTrue(html.contains("file://" + saved.getPath()));
        }
        assertFalse(html.contains("http://api.adserver.example/preload/"));
        assertTrue(new File(resource.getInfo().getDescription()).isFile());
        TestHost.awaitHit("/track/c/preload?ad=ok&client_timestamp=");
        TestHost.awaitHit("/track/c/state?ad=ok&download_state=ok&client_timestamp=");
        long logoFetches = TestHost.server().requests().stream().filter(r -> r.endsWith("/preload/logo.png")).count();
        assertEquals(1, logoFetches);
    }

    @Test
    public void stalledServersTimeOutSoThePreloadFailsAndLaterReportsStillGo() throws Exception {
        for (int i = 0; i < 4; i++) {
            ReportExecutor.getInstance().sendThirdPartyReport("http://tracker.example/stall/report?i=" + i);
        }
        AdResource resource = preload("stalled", parse("http://api.adserver.example/preload/stalled.html", "stalled"));

        assertEquals(StatusCode.NETWORK_ERROR, resource.getState());
        TestHost.awaitHit("/track/c/state?ad=stalled&download_state=error&client_timestamp=");
    }

    @Test
    public void preloadOfAPageThatCannotBeFetchedIsNotFound() throws Exception {
        AdResource resource = preload("gone", parse("http://api.adserver.example/preload/missing.html", "gone"));

        assertEquals(StatusCode.NETWORK_ERROR, resource.getState());
        assertNull(AdManager.getInstance().findLoadedResource("gone"));
        TestHost.awaitHit("/track/c/state?ad=gone&download_state=error&client_timestamp=");
    }

    private Map<String, String> query(String queryString) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : queryString.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return params;
    }

    @Test
    public void requestParamsHoldTheAppDeviceHashedIdsAndLocation() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Map<String, String> params = query(RequestParamBuilder.buildParams(app, "app1", "unit1", "video"));
        assertEquals("app1", params.get("app_id"));
        assertEquals("unit1", params.get("ad_unit_id"));
        assertEquals(app.getPackageName(), params.get("app_bundle_id"));
        assertEquals("wifi", params.get("network_connection_type"));
        assertEquals("40bab137c0b007a222fa3fa1782c5ea7", params.get("imei"));
        assertEquals("e99a18c428cb38d5f260853678922e03", params.get("android_id"));
        assertEquals("31.25", params.get("latitude"));

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
        params = query(RequestParamBuilder.buildParams(app, "app1", "unit1", "video"));
        assertEquals("0.0", params.get("latitude"));
        assertEquals("0.0", params.get("longitude"));
        assertEquals("", query(RequestParamBuilder.buildParams(app, "app1", null, "video")).get("ad_unit_id"));
    }

    @Test
    public void parseFillsTheInfoAndStoresTheIntervals() {
        AdInfo info = parse("http://api.adserver.example/preload/page.html", "p");

        assertEquals("http://api.adserver.example/video/ad.mp4", info.getTitle());
        assertEquals("http://api.adserver.example/preload/page.html", info.getLandingUrl());
        assertEquals(List.of("http://tracker.example/track/c/start"), info.getImpressionUrls());
        assertEquals(List.of("http://tracker.example/track/c/click"), info.getPreviewUrls());
        assertEquals(List.of("http://tracker.example/track/c/lp"), info.getInstallUrls());
        assertTrue(info.isBuiltin());
        assertEquals("com.example.demo", info.getBundleId());
        assertEquals(5, info.getPriority());
        assertEquals(45, ConfigPrefs.getInstance(null).getReportInterval());
        assertEquals(120, ConfigPrefs.getInstance(null).getRetryInterval());

        assertNull(ResponseParser.parse("{\"video\": {}, \"landing_page\": {\"url\": \"http://a.example/\"}}"));
    }

    @Test
    public void registryMatchesIdsWithoutTheirUid() {
        assertEquals("ad7", AdResource.stripUid(AdResource.appendUid("ad7")));
        assertEquals("", AdResource.stripUid("ad7_2uid_"));
        AdResource loaded = new AdResource(AdResource.appendUid("ad7"));
        AdResource pending = new AdResource(AdResource.appendUid("ad7"));
        AdManager.getInstance().addResource(loaded);
        AdManager.getInstance().addResource(pending);
        AdStatusManager.getInstance().notifyStatus(loaded.getId(), StatusCode.PRELOAD_FINISHED);

        assertEquals(2, AdManager.getInstance().countResources("ad7"));
        assertSame(loaded, AdManager.getInstance().findLoadedResource("ad7"));
        assertTrue(AdManager.getInstance().removeResource(loaded.getId()));
        assertFalse(AdManager.getInstance().removeResource(loaded.getId()));
        assertNull(AdManager.getInstance().findLoadedResource("ad7"));
        AdManager.getInstance().removeResource(pending.getId());
    }

    @Test
    public void adInfoSurvivesAParcel() {
        AdInfo info = parse("http://api.adserver.example/preload/page.html", "parcel");
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AdInfo copy = AdInfo.CREATOR.createFromParcel(parcel);

        assertEquals(info.getTitle(), copy.getTitle());
        assertEquals(info.getLandingUrl(), copy.getLandingUrl());
        assertEquals(info.getImpressionUrls(), copy.getImpressionUrls());
        assertEquals(info.getCreativeType(), copy.getCreativeType());
        assertEquals(info.getPriority(), copy.getPriority());
        assertNull(copy.getAppId());
    }

    @Test
    public void reportsCarryTheirTimestampAndExpiredCacheIsCleared() throws Exception {
        ReportExecutor.getInstance().sendReports(List.of("http://tracker.example/track/r/1?a=1",
                "http://tracker.example/track/r/2?a=2"));
        ReportExecutor.getInstance().sendAppsFlyerReport("http://tracker.example/track/r/af?a=3", "TestAgent");
        TestHost.awaitHit("/track/r/1?a=1&client_timestamp=");
        TestHost.awaitHit("/track/r/2?a=2&client_timestamp=");
        TestHost.awaitHit("/track/r/af?a=3&client_timestamp=");

        File cache = new File(FileStore.getInstance(null).getCacheDir());
        File old = new File(cache, "old");
        File fresh = new File(cache, "fresh");
        assertTrue(new File(old, "page").mkdirs() && fresh.mkdirs());
        assertTrue(old.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L));
        FileStore.getInstance(null).clearExpiredCache();
        TestHost.waitUntil(() -> !old.exists());
        assertTrue(fresh.exists());
    }

    @Test
    public void deviceInfoChecksTheNetworkAndAsksForMissingPermissions() {
        assertTrue(DeviceInfo.isNetworkConnected(app));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(DeviceInfo.isNetworkConnected(app));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceInfo.requestPermissions(activity);
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        DeviceInfo.requestPermissions(activity);
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }
}
