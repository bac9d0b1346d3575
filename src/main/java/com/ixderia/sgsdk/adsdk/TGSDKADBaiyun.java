/*
 * Adapts an interactive web ad to the SDK's ad interface. preload reads the app key, the position
 * id and an optional URL template from promo config once. couldShow checks that all three are
 * non-empty, and show formats them into the template and opens it in TGInteractActivity. Only the
 * TGAdType3rdInteract type is served; other types fail couldShow with a warning. preload must run
 * first, or couldShow returns false and the ad listener gets onShowFailed.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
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

public class TGSDKADBaiyun extends TGSDKADBaiyunVersion {
    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;
    /**
     * Format template: the first %s takes the app key and the second the position id. preload
     * replaces it with the BaiyunAndroidURL config value when that value is non-empty.
     */
    private String url = "http://ssp.59hi.com/ad/interactive.php?type=interactive&key=%s&position_id=%s";
    private String appKey;
    private String positionId;

    /**
     * Set on the first preload call whatever its ad type, so config is read at most once. If that
     * first call is not TGAdType3rdInteract, the keys are never loaded and couldShow stays false.
     */
    private boolean hasInited = false;

    @Override
    public void init(TGSDKAD tgsdk) {

    }

    @Override
    public boolean checkParams(TGSDKAD tgsdk) {
        // Passes only when both config keys pass the factory's check and the interactive activity
        // is declared; && stops at the first failure.
        return TGSDKADSDKFactory.checkADSDKParams(name(), "BaiyunAppKey")
            && TGSDKADSDKFactory.checkADSDKParams(name(), "BaiyunPositionId")
            && checkADSDK(tgsdk);
    }

    @Override
    public boolean checkADSDK(TGSDKAD tgsdk) {
        return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.ixderia.sgsdk.tgsdklib.TGInteractActivity");
    }

    @Override
    public String name() {
        return "baiyun";
    }

    @Override
    public String platformId() {
        return "64";
    }

    @Override
    public void preload(Activity activity, TGSDKAD sgsdk, TGSDKADConfig adConfig, ITGPreloadListener preloadListener) {
        // A null listener leaves any earlier one in place; the three listener setters below follow
        // the same rule.
        if (preloadListener != null) {
            this.preloadListener = preloadListener;
        }

        if (!hasInited) {
            hasInited = true;

            switch (adConfig.type) {
                case TGAdType3rdInteract:
                    appKey = sgsdk.getFromSGPROMO("BaiyunAppKey");
                    positionId = sgsdk.getFromSGPROMO("BaiyunPositionId");

                    String baiyunURL = sgsdk.getFromSGPROMO("BaiyunAndroidURL");
                    if (!TextUtils.isEmpty(baiyunURL)) {
                        url = baiyunURL;
                    }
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
                couldShow = !TextUtils.isEmpty(url) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(positionId);
                break;
            default:
                // Logs the config scene rather than the type, and the result stays false.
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
        // Checked again here so an ad never opens with an empty key, position id or URL; the
        // failure reaches the ad listener only if one is set.
        if (!couldShow(adConfig)) {
            if (listener != null) {
                listener.onShowFailed(name(), "show ad error");
            }
            return;
        }

        // Only "yes", in any letter case, turns the activity's refresh flag on; a missing value
        // means false.
        String refresh = sgsdk.getFromSGPROMO("BaiyunRefresh");

        switch(adConfig.type) {
            case TGAdType3rdInteract:
                // For example, appKey "k1" and positionId "p9" turn key=%s&position_id=%s into
                // key=k1&position_id=p9. An override template needs at least two %s slots, since
                // String.format throws MissingFormatArgumentException for a third while extra
                // arguments are ignored.
                final String openURL = String.format(url, appKey, positionId);
                TGInteractActivity.start(activity, openURL, name(), "yes".equalsIgnoreCase(refresh), listener);
                break;
            default:
                String err = "unknow ad type";
                if (listener != null) {
                    listener.onShowFailed(name(), err);
                }
        }
    }

    @Override
    public void cleanCache() {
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
