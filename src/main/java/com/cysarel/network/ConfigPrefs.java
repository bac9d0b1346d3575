/*
 * Wraps one private SharedPreferences file that holds request settings: server and config URLs,
 * report and retry intervals, the last request time and a cached advertising id. One instance
 * serves the process, bound to the context of the first getInstance call. Setters write through
 * one shared editor and commit synchronously, returning whether the write succeeded. Getters fall
 * back to fixed defaults or to the value the caller passes.
 */
package com.cysarel.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class ConfigPrefs {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Context context;
    private static ConfigPrefs instance;

    @SuppressLint("CommitPrefEdits")
    private ConfigPrefs(Context context) {
        prefs = context.getSharedPreferences("zplay.com.a", Context.MODE_PRIVATE);
        editor = prefs.edit();
        this.context = context;
    }

    /**
     * The context is used only on the first call, and later calls get the same instance whatever
     * they pass; a null context on that first call fails inside the constructor.
     */
    public static synchronized ConfigPrefs getInstance(Context context) {
        if (instance == null)
            instance = new ConfigPrefs(context);

        return instance;
    }

    public Long getLastRequestTime() {
        return prefs.getLong("zplay.com.e", 0L);
    }

    boolean setReportInterval(int value) {
        editor.putInt("zplay.com.f", value);
        return editor.commit();
    }

    public boolean setLastRequestTime(Long time) {
        editor.putLong("zplay.com.e", time);
        return editor.commit();
    }

    boolean setServerUrl(String value) {
        editor.putString("zplay.com.b", value);
        return editor.commit();
    }

    /**
     * Defaults are 30 for the report interval, 60 for the retry interval and 0 for the last
     * request time.
     */
    public int getReportInterval() {
        return prefs.getInt("zplay.com.f", 30);
    }

    public String getServerUrl(String value) {
        return prefs.getString("zplay.com.b", value);
    }

    boolean setRetryInterval(int retryInterval) {
        editor.putInt("zplay.com.g", retryInterval);
        return editor.commit();
    }

    public int getRetryInterval() {
        return prefs.getInt("zplay.com.g", 60);
    }

    public boolean setConfigUrl(String value) {
        editor.putString("zplay.com.c", value);
        return editor.commit();
    }

    public String getConfigUrl(String value) {
        return prefs.getString("zplay.com.c", value);
    }

    /**
     * Queues a background lookup that stores the current advertising id, then returns at once the
     * id stored earlier, or adId if none is stored. The value found by this call's lookup is seen
     * only by a later call. Lookup errors are logged and leave the stored value unchanged.
     */
    String getAdvertisingId(String adId) {
        ReportExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    String advertId = null;
                    if (idInfo != null)
                        advertId = idInfo.getId();

                    editor.putString("zplay.com.d", advertId);
                    editor.apply();
                } catch (Throwable e) {
                    DebugLog.debug("ADConfig", e.getMessage());
                }
            }
        });

        return prefs.getString("zplay.com.d", adId);
    }
}
