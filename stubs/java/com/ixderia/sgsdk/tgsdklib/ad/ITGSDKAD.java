package com.ixderia.sgsdk.tgsdklib.ad;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the ad-mediation host's adapter interface: what the host calls on each ad adapter.
 */
public interface ITGSDKAD {
    String version();

    void init(TGSDKAD tgsdk);

    boolean checkParams(TGSDKAD tgsdk);

    boolean checkADSDK(TGSDKAD tgsdk);

    String name();

    String platformId();

    void preload(Activity activity, TGSDKAD sgsdk, TGSDKADConfig adConfig, ITGPreloadListener preloadListener);

    void reloadAd(Activity activity, TGSDKAD sgsdk);

    TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adConfig);

    boolean couldShow(TGSDKADConfig adConfig);

    void setADListener(ITGADListener l);

    void setRewardVideoADListener(ITGRewardVideoADListener l);

    void setADMonitorListener(ITGADMonitorListener l);

    void show(Activity activity, TGSDKAD sgsdk, TGSDKADConfig adConfig);

    void cleanCache();

    void back(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
