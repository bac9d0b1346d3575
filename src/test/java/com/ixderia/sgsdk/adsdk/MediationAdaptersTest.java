package com.ixderia.sgsdk.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ixderia.sgsdk.tgsdklib.TGInteractActivity;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig.TGAdType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediationAdaptersTest {

    private static final TGSDKADConfig INTERACT = new TGSDKADConfig(TGAdType.TGAdType3rdInteract, "interact");
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Does the host's part: checks, preloads and shows the adapter, and returns the activity it opened. */
    private Intent showThroughTheHost(ITGSDKAD adapter, Map<String, String> settings) {
        TGSDKAD host = new TGSDKAD(activity, settings);
        assertTrue(adapter.checkParams(host));
        adapter.setADListener(new ITGADListener() {
            public void onShowSuccess(String name) { events.add("shown " + name); }
            public void onShowFailed(String name, String error) { events.add("failed " + name); }
            public void onADClose(String name) { events.add("closed " + name); }
        });
        adapter.preload(activity, host, INTERACT, null);
        assertTrue(adapter.couldShow(INTERACT));
        adapter.show(activity, host, INTERACT);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TGInteractActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(TGInteractActivity.class, opened).setup().destroy();
        return opened;
    }

    @Test
    public void baiyunOpensTheInteractivePageWithItsKeyAndPosition() {
        Intent opened = showThroughTheHost(new TGSDKADBaiyun(),
                Map.of("BaiyunAppKey", "key1", "BaiyunPositionId", "pos2", "BaiyunRefresh", "YES"));

        assertEquals("http://ssp.59hi.com/ad/interactive.php?type=interactive&key=key1&position_id=pos2",
                opened.getStringExtra("url"));
        assertTrue(opened.getBooleanExtra("refresh", false));
        assertEquals(List.of("shown baiyun", "closed baiyun"), events);
    }

    @Test
    public void bianxianmaoOpensItsUrlWithTheDeviceId() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Intent opened = showThroughTheHost(new TGSDKADBianxianmao(), Map.of("BianxianmaoAppKey", "bk",
                "BianxianmaoAndroidURL", "http://api.sample.example/bxm?appKey=%s&i=%s"));

        assertEquals("http://api.sample.example/bxm?appKey=bk&i=860000000000001", opened.getStringExtra("url"));
        assertFalse(opened.getBooleanExtra("refresh", true));
    }

    @Test
    public void bianxianmaoFallsBackToTheHostsDeviceIdWithoutPhonePermissionOrADeviceId() {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Intent opened = showThroughTheHost(new TGSDKADBianxianmao(),
                Map.of("BianxianmaoAppKey", "bk", "TGSDK_DEVICE_ID", "host-device"));

        assertEquals("http://m.bianxianmao.com?appKey=bk&appType=app&appEntrance=4&business=money&i=host-device",
                opened.getStringExtra("url"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(true);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        opened = showThroughTheHost(new TGSDKADBianxianmao(), Map.of("BianxianmaoAppKey", "bk", "TGSDK_DEVICE_ID", "tablet"));
        assertTrue(opened.getStringExtra("url").endsWith("&i=tablet"));
    }

    @Test
    public void showFailsBeforePreloadOrForAnotherTypeAndChecksNeedEveryKey() {
        TGSDKADBaiyun adapter = new TGSDKADBaiyun();
        TGSDKAD host = new TGSDKAD(activity, Map.of("BaiyunAppKey", "key1"));
        assertFalse(adapter.checkParams(host));
        adapter.setADListener(new ITGADListener() {
            public void onShowSuccess(String name) { events.add("shown " + name); }
            public void onShowFailed(String name, String error) { events.add("failed " + error); }
            public void onADClose(String name) { events.add("closed " + name); }
        });

        adapter.show(activity, host, INTERACT);
        adapter.show(activity, host, new TGSDKADConfig(TGAdType.TGAdType3rdAward, "award"));
        assertEquals(List.of("failed show ad error", "failed show ad error"), events);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
