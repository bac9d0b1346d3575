/*
 * Converts an ad-server JSON response into an AdInfo and updates the retry and report intervals in
 * ConfigPrefs. The "video" and "landing_page" objects are required: any failure while reading them
 * makes parse return null. "tracker" and "interval" are optional and are read in separate try
 * blocks, so errors there leave the rest of the result intact. Each tracker list is read as text
 * through optArrayString and parsed back into a JSONArray, whose entries go to the matching AdInfo
 * add method.
 */
package com.cysarel.network;

import android.text.TextUtils;

import com.cysarel.model.AdInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {

    public static AdInfo parse(String jsonString) {

        AdInfo info = new AdInfo();
        JSONObject root;
        try {
            root = new JSONObject(jsonString);
            // getJSONObject throws when the key is missing or is not an object, which sends
            // control to the catch that returns null.
            JSONObject videoObject = root.getJSONObject("video");
            JSONObject landingObject = root.getJSONObject("landing_page");

            //video
            info.setTitle(videoObject.optString("url"));
            {
                // optArrayString turns a missing or empty key into "[]", so an absent tracker list
                // adds nothing. A non-array value makes the JSONArray constructor throw, and parse
                // returns null.
                String impressUrl = optArrayString(videoObject, "video_start_playing_trackers");
                JSONArray arrayObject = new JSONArray(impressUrl);
                for (int i = 0; i < arrayObject.length(); ++i)
                    info.addImpressionUrl(arrayObject.getString(i));
            }
            {
                String previewUrl = optArrayString(videoObject, "click_trackers");
                JSONArray arrayObject = new JSONArray(previewUrl);
                for (int i = 0; i < arrayObject.length(); ++i)
                    info.addPreviewUrl(arrayObject.getString(i));
            }
            {
                String clickUrl = optArrayString(videoObject, "video_ended_playing_trackers");
                JSONArray arrayObject = new JSONArray(clickUrl);
                for (int i = 0; i < arrayObject.length(); ++i)
                    info.addClickUrl(arrayObject.getString(i));
            }
            // optInt returns 0 for a missing or non-numeric countdown.
            info.setPriority(videoObject.optInt("show_close_button_countdown"));
            info.setRetryCount(videoObject.optInt("show_install_button_countdown"));

            //landing
            info.setLandingUrl(landingObject.optString("url"));
            {
                String installUrl = optArrayString(landingObject, "landing_page_presented_trackers");
                JSONArray arrayObject = new JSONArray(installUrl);
                for (int i = 0; i < arrayObject.length(); ++i)
                    info.addInstallUrl(arrayObject.getString(i));
            }
            {
                String startUrl = optArrayString(landingObject, "landing_page_dismissed_trackers");
                JSONArray arrayObject = new JSONArray(startUrl);
                for (int i = 0; i < arrayObject.length(); ++i)
                    info.addStartUrl(arrayObject.getString(i));
            }

            //landing-click_to_action
            {
                // optString gives "" for a missing click_to_action. new JSONObject("") then
                // throws, so a response without this object makes parse return null.
                String clickToAction = landingObject.optString("click_to_action");
                JSONObject clickToActionObject = new JSONObject(clickToAction);
                info.setSource(clickToActionObject.optString("action"));
                info.setCategory(clickToActionObject.optString("url"));
                info.setBundleId(clickToActionObject.optString("app_name"));
                info.setCreativeType(clickToActionObject.optString("target_url"));
            }

            {
                String completeUrl = optArrayString(landingObject, "download_start_trackers");
                JSONArray arrayObject = new JSONArray(completeUrl);
                for (int i = 0; i < arrayObject.length(); ++i)
                    info.addCompleteUrl(arrayObject.getString(i));
            }
            {
                String pauseUrl = optArrayString(landingObject, "download_finished_trackers");
                JSONArray arrayObject = new JSONArray(pauseUrl);
                for (int i = 0; i < arrayObject.length(); ++i)
                    info.addPauseUrl(arrayObject.getString(i));
            }
            {
                String errorUrl = optArrayString(landingObject, "app_launched_trackers");
                JSONArray arrayObject = new JSONArray(errorUrl);
                for (int i = 0; i < arrayObject.length(); ++i)
                    info.addErrorUrl(arrayObject.getString(i));
            }
        } catch (Exception e) {
            DebugLog.debug("ResponseParser", "json parse error");
            return null;
        }

        try {
            // A missing "tracker" object is ignored, and appId and baseUrl stay at whatever AdInfo
            // starts with.
            JSONObject trackerObject = root.getJSONObject("tracker");
            info.setAppId(trackerObject.optString("download_start"));
            info.setBaseUrl(trackerObject.optString("download_end"));
        } catch (Exception e) {
        }

        try {
            // Missing "interval" leaves both stored intervals unchanged. A present object with a
            // missing key stores 0, because optInt defaults to 0.
            JSONObject interObject = root.getJSONObject("interval");
            {
                int interval = interObject.optInt("no_content");
                ConfigPrefs.getInstance(null).setRetryInterval(interval);
            }

            {
                int interval = interObject.optInt("default");
                ConfigPrefs.getInstance(null).setReportInterval(interval);
            }
        } catch (Exception e) {

        }

        return info;
    }

    /**
     * Returns "[]" for a null object or for a key that is missing or empty. Otherwise it returns
     * the value's text, which for a JSONArray is its JSON form.
     */
    private static String optArrayString(JSONObject jsonObject, String key) {
        String value = "[]";
        if (jsonObject != null) {
            value = jsonObject.optString(key);
            if (TextUtils.isEmpty(value)) {
                value = "[]";
            }
        }
        return value;
    }
}
