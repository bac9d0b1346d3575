/*
 * Pairs an ad id with its AdInfo, a numeric state and a URL, and derives a cache folder from the
 * info's title. The static helpers add and remove a random uid suffix, so several resources can
 * share one base id.
 */
package com.cysarel.model;

import android.text.TextUtils;

import com.cysarel.network.FileStore;
import com.cysarel.network.StringUtils;

import java.io.File;
import java.util.UUID;

public class AdResource {

    private final String id;
    private AdInfo info;
    private int state;
    private String url;

    public AdResource(String id) {
        this.id = id;
        this.info = new AdInfo();
    }

    /**
     * String.split drops trailing empty parts, so "a_2uid_" gives one part and returns "";
     * "a_2uid_b" gives "a"; an id with no separator, or with more than one, also gives "".
     */
    public static String stripUid(String id) {
        String[] ss = id.split("_2uid_");
        return 2 != ss.length ? "" : ss[0];
    }

    public static String appendUid(String id) {
        // Adds the first 8 characters of a random UUID, which are always hex digits, so "a"
        // becomes "a_2uid_" followed by 8 hex characters.
        return id + "_2uid_" + UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * Falls back to the text "null" when there is no info or title, so every untitled resource
     * gets the same folder name.
     */
    private String buildDirName() {
        String str = info != null && !TextUtils.isEmpty(info.getTitle())
                ? info.getTitle()
                : "null";
        return StringUtils.md5(str).substring(0, 9);
    }

    public String getId() {
        return id;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setInfo(AdInfo info) {
        this.info = info;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public AdInfo getInfo() {
        return info;
    }

    public String getCachePath() {
        return FileStore.getInstance(null).getCacheDir() + File.separator + buildDirName();
    }

    public String getUrl() {
        return url;
    }

    public int getState() {
        return state;
    }
}
