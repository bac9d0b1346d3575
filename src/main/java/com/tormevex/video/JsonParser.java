/*
 * Abstract base for the ParseInfo response parsers, with static helpers that read one key from a
 * JSONObject. When the key is absent or has the wrong type, they fall back to false, "", -1 and
 * -1. String values are trimmed.
 */
package com.tormevex.video;

import com.tormevex.video.net.ParseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParser<T> implements ParseInfo{
	
	public final static String TAG = "JsonParser";
	
	public static boolean getBooleanValue(JSONObject jObject, String key) {
		boolean returnVal = false;
		try {
			if (jObject.has(key)) {
				returnVal = jObject.getBoolean(key);
			}
		} catch (JSONException e) {
		}
		return returnVal;
	}

	public static String getStringValue(JSONObject jObject, String key) {
		String returnVal = "";
		try {
			if (jObject.has(key)) {
				returnVal = jObject.getString(key).trim();
			}
		} catch (JSONException e) {
		}
		return returnVal;
	}
	
	/**
	 * A missing key and a stored -1 return the same value.
	 */
	public static int getIntegerValue(JSONObject jObject, String key) {
		int returnVal = -1;
		try {
			if (jObject.has(key)) {
				returnVal = jObject.getInt(key);
			}
		} catch (JSONException e) {
		}
		return returnVal;
	}

	public static long getLongValue(JSONObject jObject, String key) {
		long returnVal = -1;
		try {
			if (jObject.has(key)) {
				returnVal = jObject.getLong(key);
			}
		} catch (JSONException e) {
		}
		return returnVal;
	}
	
}
