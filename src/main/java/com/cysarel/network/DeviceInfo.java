/*
 * Gathers device, network, locale, location and screen details as plain strings and numbers.
 * Telephony reads catch SecurityException and return an empty string, so callers get "" instead of
 * an exception when permission is missing. The IMEI is cached in ConfigPrefs, so the
 * TelephonyManager is only queried while no usable value is stored. The permission helpers feed
 * requestPermissions, which asks for phone-state and external-storage access. Whatever
 * requestPermissions obtains is what the IMEI and subscriber-ID reads depend on.
 */
package com.cysarel.network;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.cysarel.network.location.LocationHelper;

import java.util.Locale;

/**
 * <p> 设备信息收集. </p>
 */
public class DeviceInfo {

    static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @SuppressLint("MissingPermission")
    static String getImei(Context context) {
        // The cached IMEI is kept under ConfigPrefs' getServerUrl/setServerUrl pair. Because
        // isEmptyOrNull also treats the text "null" as missing, such a cached value triggers a
        // fresh telephony read.
        String imei = ConfigPrefs.getInstance(context).getServerUrl("");
        if (StringUtils.isEmptyOrNull(imei)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                imei = tm.getDeviceId();
            } catch (SecurityException e) {

            }
            if (imei == null)
                imei = "";

            // Only a non-empty IMEI is stored. A failed read is therefore retried on the next
            // call, not cached as "".
            if (!StringUtils.isEmptyOrNull(imei))
                ConfigPrefs.getInstance(context).setServerUrl(imei);
        }

        return imei;
    }

    /**
     * Returns true only when the permission is denied and no rationale should be shown. Below API
     * 23 the compat helpers are used because Activity.checkSelfPermission exists only from API 23.
     */
    private static boolean needsWriteStoragePermission(Activity context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(
                    context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED
                    && !context.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    static String getModel() {
        return Build.MODEL;
    }

    /**
     * Same rule as needsWriteStoragePermission, applied to READ_PHONE_STATE.
     */
    private static boolean needsPhoneStatePermission(Activity context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(
                    context, Manifest.permission.READ_PHONE_STATE);
        } else {
            return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_DENIED
                    && !context.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
        }
    }

    /**
     * A null context gives false. So does a missing NetworkInfo for the Wi-Fi type.
     */
    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    static String getBrand() {
        return Build.BRAND;
    }

    public static boolean isMobileConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null && networkInfo.isConnected())
                return true;
        }
        return false;
    }

    static String getSerial() {
        return Build.SERIAL;
    }

    /**
     * True if either Wi-Fi or mobile is connected. Any exception thrown while querying
     * ConnectivityManager is treated as offline and returns false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            if (!isWifiConnected(context) && !isMobileConnected(context)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSavedValue(Context context) {
        return ConfigPrefs.getInstance(context).getConfigUrl("");
    }

    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    static String getOrientation(Context context) {
        return isLandscape(context) ? "landscape" : "portrait";
    }

    static String getLanguage() {
        Locale locale = Locale.getDefault();
        String localeString = locale.toString();
        // Only the exact locale string "zh_CN" maps to "Chinese". For example, "zh_TW", plain "zh"
        // and "fr_FR" all return "English".
        return localeString.equals("zh_CN") ? "Chinese" : "English";
    }

    static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    @SuppressLint("MissingPermission")
    static String getSubscriberId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String value = null;
        try {
            value = tm.getSubscriberId();
        } catch (SecurityException e) {

        }
        return value == null ? "" : value;
    }

    static String getMacAddress(Context context) {
        // Returns "" when there is no connection info or the reported MAC address is null.
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        String mac = "";
        if (info != null) {
            mac = info.getMacAddress();
            if (mac == null)
                mac = "";
        }
        return mac;
    }

    static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String value = tm.getSimOperator();
        return value == null ? "" : value;
    }

    static String getNetworkType(Context context) {
        String type = "";

        if (DeviceInfo.isWifiConnected(context)) {
            type = "wifi";
        } else {
            // getNetworkGeneration only returns 0, 2, 3 or 4. Generation 0 (SIM not ready, or a
            // type outside the mapped list) also yields "2g". Wi-Fi is checked first, so a device
            // on both Wi-Fi and mobile reports "wifi".
            switch (getNetworkGeneration(context)) {
                case 0:
                case 2:
                    type = "2g";
                    break;
                case 3:
                    type = "3g";
                    break;
                case 4:
                    type = "4g";
                    break;
            }
        }

        return type;
    }

    /**
     * Plain holder for the four location values that getLocation copies out of a platform
     * Location.
     */
    static class LocationInfo {
        double longitude;
        double latitude;
        double accuracy;
        double altitude;
    }

    static LocationInfo getLocation(Context context) {
        LocationInfo reportInfo = new LocationInfo();
        Location location = LocationHelper.getInstance().getLocation(context);

        // With no location from LocationHelper, every field is 0. Such a result looks the same as
        // a real fix at latitude 0, longitude 0 with zero accuracy.
        if (location != null) {
            reportInfo.latitude = location.getLatitude();
            reportInfo.longitude = location.getLongitude();
            reportInfo.accuracy = location.getAccuracy();
            reportInfo.altitude = location.getAltitude();
        } else {
            reportInfo.latitude = 0;
            reportInfo.longitude = 0;
            reportInfo.accuracy = 0;
            reportInfo.altitude = 0;
        }

        return reportInfo;
    }

    static String getScreenType(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double x = Math.pow(dm.widthPixels, 2);
        double y = Math.pow(dm.heightPixels, 2);
        // Diagonal pixels divided by density*160 approximates the physical diagonal in inches. For
        // example, 1080x1920 at density 3.0 gives sqrt(1080²+1920²) ≈ 2203 px, and 2203 / 480 ≈
        // 4.6 inches, so the result is "phone". A diagonal of 8.0 inches or more gives "table".
        double screenInches = Math.sqrt(x + y) / (dm.density * 160.0F);
        boolean isTable = screenInches >= 8.0;
        return isTable ? "table" : "phone";
    }

    /**
     * Needs an Activity, because the permission dialog and its result callback belong to one.
     * Other contexts are only logged. All requests use request code 0, so the Activity's
     * onRequestPermissionsResult cannot tell the three cases apart by code.
     */
    public static void requestPermissions(Context context) {
        if (context != null && context instanceof Activity) {
            try {
                Activity activity = (Activity) context;

                // When both permissions are missing they are asked for in one dialog. Otherwise
                // only the single missing one is requested, and nothing is requested when neither
                // is needed.
                if (DeviceInfo.needsWriteStoragePermission(activity)
                        && DeviceInfo.needsPhoneStatePermission(activity)) {
                    if (Build.VERSION.SDK_INT < 23)
                        ActivityCompat.requestPermissions(activity,
                                new String[]{
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                0);
                    else
                        activity.requestPermissions(
                                new String[]{
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                0);
                } else if (DeviceInfo.needsPhoneStatePermission(activity)) {
                    if (Build.VERSION.SDK_INT < 23)
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                0);
                    else
                        activity.requestPermissions(
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                0);
                } else if (DeviceInfo.needsWriteStoragePermission(activity)) {
                    if (Build.VERSION.SDK_INT < 23)
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                0);
                    else
                        activity.requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                0);
                }
            } catch (Throwable e) {
                DebugLog.debug("su", "request permissions error: " + e.getMessage());
            }
        } else
            DebugLog.debug("su", "request permission error for context not an activity");
    }

    private static boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        return simState == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Maps TelephonyManager network types to 2, 3 or 4. It returns 0 when the SIM is not ready or
     * the type is unknown or unlisted, for example any type constant added after HSPAP.
     */
    private static int getNetworkGeneration(Context context) {
        int generation = 0;

        if (isSimReady(context)) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            switch (tm.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_LTE:// 13
                    generation = 4;
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS://1
                case TelephonyManager.NETWORK_TYPE_EDGE:// 2
                case TelephonyManager.NETWORK_TYPE_IDEN:// 11
                case TelephonyManager.NETWORK_TYPE_CDMA:// 4
                case TelephonyManager.NETWORK_TYPE_1xRTT:// 7
                    generation = 2;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:// 3
                case TelephonyManager.NETWORK_TYPE_EVDO_0:// 5
                case TelephonyManager.NETWORK_TYPE_EVDO_A:// 6
                case TelephonyManager.NETWORK_TYPE_HSDPA:// 8
                case TelephonyManager.NETWORK_TYPE_HSUPA:// 9
                case TelephonyManager.NETWORK_TYPE_HSPA:// 10
                case TelephonyManager.NETWORK_TYPE_EVDO_B:// 12
                case TelephonyManager.NETWORK_TYPE_EHRPD:// 14
                case TelephonyManager.NETWORK_TYPE_HSPAP:// 15
                {
                    generation = 3;
                    break;
                }
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    generation = 0;
                    break;
            }
        }

        return generation;
    }

    private static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

}
