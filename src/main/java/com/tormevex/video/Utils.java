package com.tormevex.video;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 监测地址列表存成数据库中的一列
	 */
	public static String list2String(ArrayList<String> list) {
		return new JSONArray(list).toString();
	}

	public static ArrayList<String> string2List(String str) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(str);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
		}
		return list;
	}
}
