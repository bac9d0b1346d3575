package com.ixderia.sgsdk.adsdk;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;

/**
 * Stand-in for the ad-mediation host's adapter factory: the checks it offers the adapters against
 * the host's settings and the app's manifest.
 */
public class TGSDKADSDKFactory {

    public static boolean checkADSDKParams(String name, String key) {
        TGSDKAD tgsdk = TGSDKAD.getInstance();
        boolean ok = tgsdk != null && !TextUtils.isEmpty(tgsdk.getFromSGPROMO(key));
        if (!ok) {
            TGSDKUtil.warning(name + " needs the setting " + key);
        }
        return ok;
    }

    public static boolean checkADSDKActivity(String name, String className) {
        TGSDKAD tgsdk = TGSDKAD.getInstance();
        if (tgsdk != null) {
            try {
                PackageManager pm = tgsdk.getContext().getPackageManager();
                ActivityInfo[] activities = pm.getPackageInfo(tgsdk.getContext().getPackageName(),
                        PackageManager.GET_ACTIVITIES).activities;
                for (int i = 0; activities != null && i < activities.length; i++) {
                    if (className.equals(activities[i].name)) {
                        return true;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        TGSDKUtil.warning(name + " needs " + className + " in the manifest");
        return false;
    }
}
