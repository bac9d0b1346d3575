/*
 * Adapts an interactive web ad that needs a device identifier. The first preload reads an optional
 * URL template and, for TGAdType3rdInteract, resolves the device id and app key; show then formats
 * both into the template and opens it in TGInteractActivity. couldShow gates show by requiring a
 * non-empty app key, device id and URL. The URL override is read for any ad type on that first
 * preload, but the key and device id are read only for the interactive type. Show failures go to
 * the stored ad listener, which show also passes on to the activity.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixderia.sgsdk.tgsdklib.TGInteractActivity;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

public class TGSDKADBianxianmao extends TGSDKADBianxianmaoVersion {
    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;
    /**
     * Format template: the first %s takes the app key and the second the device id.
     */
    private String url = "http://m.bianxianmao.com?appKey=%s&appType=app&appEntrance=4&business=money&i=%s";
    private String appKey = null;
    private String deviceId = null;

    /**
     * Set before anything is read, so later preload calls change nothing. This holds even if the
     * first call came with another ad type and left appKey and deviceId null.
     */
    private boolean hasInited = false;

    @Override
    public void init(TGSDKAD tgsdk) {

    }

    @Override
    public boolean checkParams(TGSDKAD tgsdk) {
        // Only the app key is required here; the device id is resolved at preload time instead.
        return TGSDKADSDKFactory.checkADSDKParams(name(), "BianxianmaoAppKey")
            && checkADSDK(tgsdk);
    }

    @Override
    public boolean checkADSDK(TGSDKAD tgsdk) {
        return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.ixderia.sgsdk.tgsdklib.TGInteractActivity");
    }

    @Override
    public String name() {
        return "bianxianmao";
    }

    @Override
    public String platformId() {
        return "62";
    }

    @Override
    public void preload(Activity activity, TGSDKAD sgsdk, TGSDKADConfig adConfig, ITGPreloadListener preloadListener) {
        if (preloadListener != null) {
            this.preloadListener = preloadListener;
        }

        if (!hasInited) {
            hasInited = true;

            // Read before the type switch, so the override applies whatever type the first preload
            // carried.
            String bxmURL = sgsdk.getFromSGPROMO("BianxianmaoAndroidURL");
            if (!TextUtils.isEmpty(bxmURL)) {
                url = bxmURL;
            }

            switch (adConfig.type) {
                case TGAdType3rdInteract:
                    try {
                        // getDeviceId throws SecurityException without the phone-state permission
                        // and may return null or empty. Both cases fall back to the
                        // TGSDK_DEVICE_ID config value, which may itself be empty and then blocks
                        // couldShow.
                        TelephonyManager tMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                        deviceId = tMgr.getDeviceId();
                        if (TextUtils.isEmpty(deviceId)) {
                            deviceId = sgsdk.getFromSGPROMO("TGSDK_DEVICE_ID");
                        }
                    } catch (Exception e) {
                        deviceId = sgsdk.getFromSGPROMO("TGSDK_DEVICE_ID");
                    }
                    appKey = sgsdk.getFromSGPROMO("BianxianmaoAppKey");
                    break;
            }
        }
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD sgsdk) {

    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adConfig) {
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig adConfig) {
        boolean couldShow = false;
        switch (adConfig.type) {
            case TGAdType3rdInteract:
                couldShow = !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(url);
                break;
            default:
                TGSDKUtil.warning(name() + " not support [" + adConfig.scene + "] AD type");
        }
        return couldShow;
    }

    @Override
    public void setADListener(ITGADListener l) {
        if (l != null) {
            this.listener = l;
        }
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener l) {
        if (l != null) {
            this.rewardAdListener = l;
        }
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener l) {
        if (l != null) {
            this.monitorListener = l;
        }
    }

    @Override
    public void show(Activity activity, final TGSDKAD sgsdk, TGSDKADConfig adConfig) {
        // Failure is reported only when a listener was set; its message differs from the
        // unsupported-type branch below, so the two causes can be told apart.
        if (!couldShow(adConfig)) {
            if (listener != null) {
                listener.onShowFailed(name(), "couldShow return false");
            }
            return;
        }

        // "yes" in any letter case enables refresh; anything else, including a missing value,
        // disables it.
        String refresh = sgsdk.getFromSGPROMO("BianxianmaoRefresh");

        switch(adConfig.type) {
            case TGAdType3rdInteract:
                // With appKey "a1" and deviceId "d2", appKey=%s and i=%s become appKey=a1 and
                // i=d2.
                final String openURL = String.format(url, appKey, deviceId);
                TGInteractActivity.start(activity, openURL, name(), "yes".equalsIgnoreCase(refresh), listener);
                break;
            default:
                String err = "not support this ad type";
                if (listener != null) {
                    listener.onShowFailed(name(), err);
                }
        }
    }

    @Override
    public void cleanCache() {
        // Nothing is cached, so this only logs.
        TGSDKUtil.debug(name() + " not support cleanCache");
    }

    @Override
    public void back(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }
}
