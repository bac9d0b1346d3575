/*
 * Builds the URL query string sent with ad requests from app, device, network, location and
 * identifier data. buildParams gathers the values into a map, using DeviceInfo for device fields,
 * getLocation for coordinates and ConfigPrefs for the advertising id, and toQueryString then
 * encodes the map. The MAC address, IMEI, IMSI and Android id are sent only as MD5 hex digests.
 * Errors are logged, not thrown, so callers always get a string, which may be partial.
 */
package com.cysarel.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.cysarel.util.HashUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestParamBuilder {

    /**
     * If reading package or display data throws, the map stays empty and the result is an empty
     * string; a failure during the puts keeps the keys added before it.
     */
    public static String buildParams(Context context, String appId, String adUnitId, String requestType) {
        Map<String, String> params = new HashMap<>();
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();

            int densityDpi = dm.densityDpi;
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            JSONObject locationJson = RequestParamBuilder.getLocation(context);

            params.put("app_id", appId);
            params.put("ad_unit_id", adUnitId);
            params.put("sdk_version", "2.0.4");
            params.put("app_name", packageManager.getApplicationLabel(applicationInfo).toString());
            params.put("app_version", packageInfo.versionName);
            params.put("app_bundle_id", packageName);
            params.put("os_version", DeviceInfo.getOsVersion());
            params.put("device_type", DeviceInfo.getScreenType(context));
            params.put("device_model", DeviceInfo.getModel());
            params.put("language", DeviceInfo.getLanguage());
            params.put("dpi", String.valueOf(densityDpi));
            params.put("width", String.valueOf(width));
            params.put("height", String.valueOf(height));
            params.put("network_connection_type", DeviceInfo.getNetworkType(context));
            params.put("orientation", DeviceInfo.getOrientation(context));
            params.put("request_type", requestType);
            // optDouble gives NaN for a missing key, so if getLocation failed before filling the
            // JSON these values become "NaN"; without location permissions they are "0.0".
            params.put("latitude", "" + locationJson.optDouble("latitude"));
            params.put("longitude", "" + locationJson.optDouble("longitude"));
            params.put("horizontal_accuracy", "" + locationJson.optDouble("horizontal_accuracy"));
            params.put("vertical_accuracy", "" + locationJson.optDouble("vertical_accuracy"));
            params.put("user_agent", DeviceInfo.getSavedValue(context));
            params.put("manufacturer", DeviceInfo.getManufacturer());
            params.put("brand", DeviceInfo.getBrand());
            // HashUtils.md5Hex returns "" for a null or empty identifier, so a value that is not
            // available is sent as an empty parameter.
            params.put("mac_address", HashUtils.md5Hex(DeviceInfo.getMacAddress(context)));
            params.put("imei", HashUtils.md5Hex(DeviceInfo.getImei(context)));
            params.put("imsi", HashUtils.md5Hex(DeviceInfo.getSubscriberId(context)));
            params.put("android_id", HashUtils.md5Hex(DeviceInfo.getAndroidId(context)));
            params.put("plmn", DeviceInfo.getSimOperator(context));
            // With "" as the fallback, the value stays empty until a background lookup has stored
            // an id; this call also creates the ConfigPrefs instance with this context if none
            // exists yet.
            params.put("advertising_id", ConfigPrefs.getInstance(context).getAdvertisingId(""));
            params.put("serial", DeviceInfo.getSerial());
        } catch (Exception e) {
            DebugLog.debug("BuildRequestParams", e.getMessage());
        }

        return RequestParamBuilder.toQueryString(params);
    }

    /**
     * Parameter order follows HashMap iteration and is not stable between runs. Values are
     * URL-encoded, a null value as ""; keys are not.
     */
    private static String toQueryString(Map<String, String> paramsMap) {
        StringBuilder sb = new StringBuilder();
        // Example: {"a": "x y"} gives "a=x+y", since URLEncoder encodes a space as "+".
        for (String key : paramsMap.keySet()) {
            try {
                String value = paramsMap.get(key);
                sb.append(key).append("=").append(URLEncoder.encode(value == null ? "" : value, "UTF-8")).append("&");
            } catch (UnsupportedEncodingException e) {
                DebugLog.debug("BuildRequestParams", e.getMessage());
            }
        }
        String queryString = sb.toString();
        // Removes the last "&"; an empty map gives "".
        if (queryString.endsWith("&")) {
            queryString = queryString.substring(0, queryString.length() - 1);
        }
        return queryString;
    }

    /**
     * Reads real coordinates only when the manifest requests both the coarse and the fine location
     * permission; it checks what is declared, not what was granted. Otherwise, or if the package
     * lookup fails, all four values are 0.0, and an exception while filling can leave some keys
     * absent.
     */
    private static JSONObject getLocation(Context context) {
        String permissionCoarse = "android.permission.ACCESS_COARSE_LOCATION";
        String permissionFine = "android.permission.ACCESS_FINE_LOCATION";
        JSONObject location = new JSONObject();

        try {
            boolean coarse = false;
            boolean fine = false;

            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            } catch (Exception e) {
                DebugLog.debug("BuildRequestParams", e.getMessage());
            }

            String[] requestedPermissions = null;
            if (packageInfo != null) {
                requestedPermissions = packageInfo.requestedPermissions;
            }

            if (requestedPermissions != null) {
                for (String str : requestedPermissions) {
                    if (permissionCoarse.equals(str)) {
                        coarse = true;
                    }
                    if (permissionFine.equals(str)) {
                        fine = true;
                    }
                }
            }

            if (fine && coarse) {
                DeviceInfo.LocationInfo locationInfo = DeviceInfo.getLocation(context);

                // These JSON names become the request keys: the fix accuracy goes under
                // horizontal_accuracy and the altitude under vertical_accuracy.
                location.put("latitude", locationInfo.latitude);
                location.put("longitude", locationInfo.longitude);
                location.put("horizontal_accuracy", locationInfo.accuracy);
                location.put("vertical_accuracy", locationInfo.altitude);
            } else {
                location.put("latitude", 0.0);
                location.put("longitude", 0.0);
                location.put("horizontal_accuracy", 0.0);
                location.put("vertical_accuracy", 0.0);
            }

        } catch (Exception e) {
            DebugLog.debug("BuildRequestParams", e.getMessage());
        }

        return location;
    }

}
