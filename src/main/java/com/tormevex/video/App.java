package com.tormevex.video;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

public class App {
	static String app_name = "";
	static String packageName = "";
	static String app_vn = "";

	static int app_vc = 0;

	static String packageCacheDir = null;
	static String packageDataDir = null;

	static JSONObject app;

	static boolean isInited = false;

	static final boolean initAppInfo(Context context) {
		if (!isInited) {
			PackageManager pm = context.getPackageManager();
			try {
				app_name = context.getApplicationInfo().loadLabel(pm)
						.toString();
				packageName = context.getPackageName();
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				app_vn = pi.versionName;
				app_vc = pi.versionCode;

				app = new JSONObject();
				app.put(ParserTags.app_name, app_name);
				app.put(ParserTags.pkg, packageName);
				app.put(ParserTags.app_vc, app_vc);
				app.put(ParserTags.app_vn, app_vn);

			} catch (Exception e) {
			}
			isInited = true;
		}
		return isInited;
	}
}
