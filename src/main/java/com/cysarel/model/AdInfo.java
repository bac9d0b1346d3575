/*
 * Holds the data of one ad: texts, ids, a priority, a retry count and separate URL lists for
 * impression, click, install, start, pause, error, complete and preview events. Objects made with
 * the public constructor start with empty lists and zero counters, and the add methods append to
 * those lists. It is passed between components as a Parcelable, so writeToParcel and the private
 * parcel constructor must keep the same field order. appId and baseUrl are not carried, so a copy
 * read back has them null, and getDownloadUrl joins baseUrl with a download state.
 */
package com.cysarel.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class AdInfo implements Parcelable {

    /**
     * Required by Parcelable; createFromParcel and newArray only delegate to the two helpers
     * below.
     */
    public static final Parcelable.Creator<AdInfo> CREATOR = new Parcelable.Creator<AdInfo>() {
        @Override
        public AdInfo createFromParcel(Parcel p) {
            return readFromParcel(p);
        }

        @Override
        public AdInfo[] newArray(int size) {
            return newArrayOf(size);
        }

        public AdInfo readFromParcel(Parcel p) {
            return new AdInfo(p);
        }

        public AdInfo[] newArrayOf(int size) {
            return new AdInfo[size];
        }
    };

    private String appId;
    private int priority;
    private String title;
    private String description;
    /**
     * Null until a constructor assigns them: the public constructor makes them empty, while the
     * parcel constructor takes whatever list was written, which may be null.
     */
    private ArrayList<String> impressionUrls = null;
    private ArrayList<String> clickUrls = null;
    private ArrayList<String> installUrls = null;
    private ArrayList<String> startUrls = null;
    private ArrayList<String> pauseUrls = null;
    private ArrayList<String> errorUrls = null;
    private ArrayList<String> completeUrls = null;
    private ArrayList<String> previewUrls;
    private String creativeType;
    private String category;
    private String bundleId;
    private String landingUrl;
    private String campaignId;
    private int retryCount;
    private String baseUrl;
    private String source;
    /**
     * Starts every list empty so the add methods can append at once; the string fields stay null.
     */
    public AdInfo() {
        impressionUrls = new ArrayList<>();
        clickUrls = new ArrayList<>();
        installUrls = new ArrayList<>();
        startUrls = new ArrayList<>();
        pauseUrls = new ArrayList<>();
        errorUrls = new ArrayList<>();
        completeUrls = new ArrayList<>();
        previewUrls = new ArrayList<>();
        priority = 0;
        retryCount = 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side makes
     * every later field read from the wrong slot.
     */
    private AdInfo(Parcel parcel) {
        this.title = parcel.readString();
        this.impressionUrls = parcel.createStringArrayList();
        this.clickUrls = parcel.createStringArrayList();
        this.description = parcel.readString();
        this.landingUrl = parcel.readString();
        this.installUrls = parcel.createStringArrayList();
        this.startUrls = parcel.createStringArrayList();
        this.pauseUrls = parcel.createStringArrayList();
        this.errorUrls = parcel.createStringArrayList();
        this.completeUrls = parcel.createStringArrayList();
        this.campaignId = parcel.readString();
        this.source = parcel.readString();
        this.category = parcel.readString();
        this.bundleId = parcel.readString();
        this.creativeType = parcel.readString();
        this.previewUrls = parcel.createStringArrayList();
        this.priority = parcel.readInt();
        this.retryCount = parcel.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeStringList(impressionUrls);
        parcel.writeStringList(clickUrls);
        parcel.writeString(description);
        parcel.writeString(landingUrl);
        parcel.writeStringList(installUrls);
        parcel.writeStringList(startUrls);
        parcel.writeStringList(pauseUrls);
        parcel.writeStringList(errorUrls);
        parcel.writeStringList(completeUrls);
        parcel.writeString(campaignId);
        parcel.writeString(source);
        parcel.writeString(category);
        parcel.writeString(bundleId);
        parcel.writeString(creativeType);
        parcel.writeStringList(previewUrls);
        parcel.writeInt(priority);
        parcel.writeInt(retryCount);
    }

    /**
     * Returns the list itself, not a copy, so changes made by the caller show in this object; the
     * other list getters behave the same.
     */
    public ArrayList<String> getCompleteUrls() {
        return completeUrls;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<String> getPreviewUrls() {
        return previewUrls;
    }

    /**
     * Appends without checks, so duplicates and null entries are kept.
     */
    public void addImpressionUrl(String impressionUrl) {
        impressionUrls.add(impressionUrl);
    }


    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getTitle() {
        return title;
    }

    public void addClickUrl(String clickUrl) {
        clickUrls.add(clickUrl);
    }

    public ArrayList<String> getImpressionUrls() {
        return impressionUrls;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<String> getClickUrls() {
        return clickUrls;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public String getDescription() {
        return description;
    }

    public void addInstallUrl(String installUrl) {
        installUrls.add(installUrl);
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void addStartUrl(String startUrl) {
        startUrls.add(startUrl);
    }

    public ArrayList<String> getInstallUrls() {
        return installUrls;
    }

    public void addPauseUrl(String pauseUrl) {
        pauseUrls.add(pauseUrl);
    }

    public ArrayList<String> getStartUrls() {
        return startUrls;
    }

    public void addCompleteUrl(String completeUrl) {
        completeUrls.add(completeUrl);
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void addErrorUrl(String errorUrl) {
        errorUrls.add(errorUrl);
    }

    public String getCategory() {
        return category;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * True only when source equals "builtin_system" exactly; a null source gives false.
     */
    public boolean isBuiltin() {
        return TextUtils.equals(source, "builtin_system");
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCreativeType() {
        return creativeType;
    }

    public void addPreviewUrl(String previewUrl) {
        previewUrls.add(previewUrl);
    }

    public int getPriority() {
        return priority;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setCreativeType(String creativeType) {
        this.creativeType = creativeType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Plain string concatenation, so baseUrl must already hold a query; e.g. a base ending in
     * "?a=1" with "ok" ends in "?a=1&download_state=ok". A null baseUrl gives text that starts
     * with "null".
     */
    public String getDownloadUrl(String downloadState) {
        return baseUrl + "&download_state=" + downloadState;
    }
}
