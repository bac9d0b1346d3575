package com.tormevex.video;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 读取每个卡槽的IMEI
 */
public class Imei {

	public ArrayList<String> getImei(Context context) {
		ArrayList<String> imeis = new ArrayList<String>();
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			for (int slot = 0; slot < tm.getPhoneCount(); slot++) {
				String imei = tm.getImei(slot);
				if (!TextUtils.isEmpty(imei)) {
					imeis.add(imei);
				}
			}
		} catch (Throwable e) {
		}
		return imeis;
	}
}
