package com.ixderia.sgsdk.tgsdklib.ad;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad-mediation host's SDK object: the app it runs in and the host's settings
 * (its SGPROMO config), which the adapters read.
 */
public class TGSDKAD {
    private static TGSDKAD instance;
    private final Context context;
    private final Map<String, String> settings;

    public TGSDKAD(Context context, Map<String, String> settings) {
        this.context = context.getApplicationContext();
        this.settings = new HashMap<>(settings);
        instance = this;
    }

    public static TGSDKAD getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public String getFromSGPROMO(String key) {
        return settings.get(key);
    }
}
