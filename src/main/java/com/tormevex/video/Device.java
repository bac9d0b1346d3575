package com.tormevex.video;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.tormevex.video.utils.MD5;
import com.tormevex.video.utils.PreferencesHelper;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public final class Device {

	private static String net_op = "";
	private static String device_sn = "";

	public static int getToday() {
		Calendar cal = Calendar.getInstance();
		String todayStr = cal.get(Calendar.YEAR) + ""
				+ cal.get(Calendar.DAY_OF_YEAR) + "";
		int today = 0;
		try {
			today = Integer.parseInt(todayStr);
		} catch (Exception e) {
			today = cal.get(Calendar.DAY_OF_YEAR);
		}
		return today;
	}

	/**
	 * 获取外部存储空间的信息：总大小_有效大小
	 */
	private static synchronized String getStorageSize(Context ctx) {

		File sd = Environment.getExternalStorageDirectory();

		String pathString = sd.getPath();

		StatFs statFs = new StatFs(pathString);

		long blockSize = statFs.getBlockSize();// 区块大小

		long totalSize = statFs.getBlockCount();// 总区块数量

		long availSize = statFs.getAvailableBlocks();// 有效区块

		totalSize = blockSize * totalSize;// 总共空间

		availSize = blockSize * availSize;// 有效空间

		String sdcard = String.valueOf(totalSize) + "_"
				+ String.valueOf(availSize);

		return sdcard;

	}

	private static synchronized long getavailSize(Context ctx) {

		File sd = Environment.getExternalStorageDirectory();

		StatFs statFs = new StatFs(sd.getPath());

		long blockSize = statFs.getBlockSize();// 区块大小

		long availSize = statFs.getAvailableBlocks();// 有效区块

		availSize = blockSize * availSize;// 有效空间

		return availSize;

	}

	private static synchronized String getCurrentUserAgent() {
		Locale locale = Locale.getDefault();
		StringBuffer buffer = new StringBuffer();
		// Major version number
		String version = Build.VERSION.RELEASE;
		if (version.length() > 0) {
			buffer.append("Mozilla/" + version).append(
					"(Linux; Android " + version);
		} else {
			// default to "1.0"
			buffer.append("Mozilla/1.0").append(
					"(Linux; Android " + version);
		}
		buffer.append("; ");
		String language = locale.getLanguage();
		if (language != null) {
			buffer.append(language.toLowerCase());
			String country = locale.getCountry();
			if (country != null) {
				buffer.append("-");
				buffer.append(country.toLowerCase());
			}
		} else {
			buffer.append("en");
		}
		if ("REL".equals(Build.VERSION.CODENAME)) {
			String model = Build.MODEL;
			if (model.length() > 0) {
				buffer.append("; ");
				buffer.append(model);
			}
		}
		String id = Build.ID;
		if (id.length() > 0) {
			buffer.append(
					" Build/)AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/45.0.2454.95 Mobile Safari/537.36");
			buffer.append(id);
		}

		return buffer.toString();
	}

	public static String readStringFromFile(File file) {
		try {
			FileReader reader = new FileReader(file);
			StringBuffer sb = new StringBuffer();

			char[] buffer = new char[1024];
			int len = 0;
			while ((len = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, len);
			}
			reader.close();
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void writeStringToFile(File file, String data) {
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			FileWriter writer = new FileWriter(file);
			writer.write(data);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getSdcardPath() {
		File sdcardDir = Environment.getExternalStorageDirectory();
		return sdcardDir.getAbsolutePath();
	}

	public static String getDid(Context context) {
		try {
			if (TextUtils.isEmpty(device_sn)) {
				if (helper == null) {
					helper = PreferencesHelper.getInstance(context);
				}
				device_sn = helper.getDevice_SN();

				if (TextUtils.isEmpty(device_sn)) {

					File file = new File(getSdcardPath() + "/Android/.device_sn");
					String snFromFile = readStringFromFile(file);
					try {
						device_sn = snFromFile.trim();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (TextUtils.isEmpty(device_sn)) {
						WifiManager wm = (WifiManager) context
								.getSystemService(Context.WIFI_SERVICE);
						ArrayList<String> imeis = new Imei().getImei(context);

						WifiInfo wInfo = wm.getConnectionInfo();
						String macAddress = wInfo.getMacAddress();

						String androidId = Settings.Secure.getString(
								context.getContentResolver(), Settings.Secure.ANDROID_ID);
						if (imeis.size() >= 1) {
							device_sn = MD5.getMD5(imeis.get(0) + macAddress
									+ androidId);
						} else {
							device_sn = MD5.getMD5(ParserTags.defaultString
									+ macAddress + androidId);
						}
					}
					helper.saveDevice_SN(device_sn);
					writeStringToFile(file, device_sn);
				}
			}
		} catch (Throwable e) {
		}
		return device_sn;
	}

	private static String getOperator(Context context) {
		if (!TextUtils.isEmpty(net_op)) {
			return net_op;
		}
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
					&& manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				net_op = manager.getNetworkOperator();
			} else if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				net_op = manager.getSimOperator();
			}
		}
		return net_op;
	}

	public static int getNetWorkState(Context ctx) {
		int stateCode = NetworkState.NS_UNKNOWN;
		if (ctx != null) {
			ConnectivityManager cm = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.isConnected()) {
				String netMode = ni.getTypeName();
				if (netMode.equalsIgnoreCase("WIFI"))
					stateCode = NetworkState.NS_WIFI;
				else if (netMode.equalsIgnoreCase("MOBILE"))
					stateCode = getMobileNetworkState(ctx);
			}
		}
		return stateCode;
	}

	private static int getMobileNetworkState(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return NetworkState.NS_3G;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return NetworkState.NS_3G;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return NetworkState.NS_3G;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return NetworkState.NS_4G;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return NetworkState.NS_4G;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return NetworkState.NS_3G;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return NetworkState.NS_4G;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return NetworkState.NS_4G;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return NetworkState.NS_4G;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return NetworkState.NS_4G;

		default:
			// 其余类型均按2G处理
			return NetworkState.NS_2G;
		}
	}

	public class NetworkState {

		public static final int NS_WIFI = 1;
		public static final int NS_2G = 2;
		public static final int NS_3G = 3;
		public static final int NS_4G = 4;
		public static final int NS_UNKNOWN = 0;

	}

	protected static JSONObject device;
	protected static PreferencesHelper helper;

	protected static int dpi = 0;
	protected static int device_width = 0;
	protected static int device_height = 0;
	protected static boolean sim_state_ready = false;

	public static String ua;

	public static void initDeviceInfo(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);

		WifiManager wm = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		ArrayList<String> imeis = new Imei().getImei(ctx);

		WifiInfo wInfo = wm.getConnectionInfo();
		String macAddress = wInfo.getMacAddress();
		String bssid = wInfo.getBSSID();
		String ssid = wInfo.getSSID().replaceAll("\"", "");
		String imsi = tm.getSubscriberId();
		String simsn = tm.getSimSerialNumber();
		if (tm != null) {
			int simState = tm.getSimState();
			if (simState == TelephonyManager.SIM_STATE_READY) {
				sim_state_ready = true;
			} 
		}

		if (Build.VERSION.SDK_INT >= 17)
			ua = WebSettings.getDefaultUserAgent(ctx);
		else
			ua = Device.getCurrentUserAgent();

		WindowManager WM = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		WM.getDefaultDisplay().getMetrics(metrics);
		device_width = metrics.widthPixels;
		device_height = metrics.heightPixels;
		dpi = metrics.densityDpi;

		String model = Build.MODEL.replaceAll("_", "!");
		String brand = Build.BRAND;
		int netType = Device.getNetWorkState(ctx);
		net_op = Device.getOperator(ctx);
		String androidId = Settings.Secure.getString(ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		helper = PreferencesHelper.getInstance(ctx);
		device_sn = helper.getDevice_SN();

		if (TextUtils.isEmpty(device_sn)) {

			File file = new File(getSdcardPath() + "/Android/.device_sn");
			String snFromFile = readStringFromFile(file);
			try {
				device_sn = snFromFile.trim();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (TextUtils.isEmpty(device_sn)) {
				if (imeis.size() >= 1) {
					device_sn = MD5.getMD5(imeis.get(0) + macAddress
							+ androidId);
				} else {
					device_sn = MD5.getMD5(ParserTags.defaultString
							+ macAddress + androidId);
				}
			}
			helper.saveDevice_SN(device_sn);
			writeStringToFile(file, device_sn);
		}
		try {
			
			device = new JSONObject();
			if (imeis.size() == 1) {
				device.put(ParserTags.imei, imeis.get(0));
			} else if (imeis.size() >= 2) {
				device.put(ParserTags.imei, imeis.get(0));
				device.put(ParserTags.imei2, imeis.get(1));
			} else {
				device.put(ParserTags.imei, ParserTags.defaultString);
			}
			if (TextUtils.isEmpty(imsi)) {
				device.put(ParserTags.imsi, "");
			} else {
				device.put(ParserTags.imsi, imsi);
			}
			if (TextUtils.isEmpty(simsn)) {
				device.put(ParserTags.simsn, "");
			} else {
				device.put(ParserTags.simsn, simsn);
			}
			if (TextUtils.isEmpty(macAddress)) {
				device.put(ParserTags.mac, "");
			} else {
				device.put(ParserTags.mac, macAddress);
			}

			device.put(ParserTags.model, model);
			device.put(ParserTags.brand, brand);

			device.put(ParserTags.net_op, net_op);
			device.put(ParserTags.net_type, netType);

			device.put(ParserTags.device_sn, device_sn);
			device.put(ParserTags.android_id, androidId);

			if (Build.VERSION.SDK_INT >= 17)
				device.put(ParserTags.ua, Build.VERSION.SDK_INT + ua);
			else
				device.put(ParserTags.ua, Build.VERSION.SDK_INT + ua);

			device.put(ParserTags.bssid, bssid);
			device.put(ParserTags.ssid, ssid);

			device.put(ParserTags.os, Constants.OS_Android);

			device.put(ParserTags.os_vc, Build.VERSION.SDK_INT);
			device.put(ParserTags.os_vn, Build.VERSION.RELEASE);

			device.put(ParserTags.device_width, device_width);
			device.put(ParserTags.device_height, device_height);
			device.put(ParserTags.dpi, dpi);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
