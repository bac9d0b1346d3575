package com.tormevex.video.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

	private static final String PREFS_NAME = "tormevex_video";
	private static final String KEY_DEVICE_SN = "device_sn";
	private static PreferencesHelper instance;
	private final SharedPreferences prefs;

	private PreferencesHelper(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized PreferencesHelper getInstance(Context context) {
		if (instance == null) {
			instance = new PreferencesHelper(context);
		}
		return instance;
	}

	public String getDevice_SN() {
		return prefs.getString(KEY_DEVICE_SN, "");
	}

	public void saveDevice_SN(String deviceSn) {
		prefs.edit().putString(KEY_DEVICE_SN, deviceSn).apply();
	}
}
