/*
 * WebViewClient shared by both banner WebViews that passes page events to AdWebViewCallback. On
 * any page start whose URL is not Constants.URL_ABOUT_BLANK, it sends the current ad's
 * click-tracking URLs. For http or https URLs it then opens AdActivity on the ad's landing page,
 * or, for paths ending in .apk, records a download and starts DownloadService. AdBanner replaces
 * the ad before each load, so these events always use the newest ad.
 */
package com.tormevex.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.utils.DatabaseUtils;
import com.tormevex.video.utils.Record;
import com.tormevex.video.utils.SDKLog;

import java.util.ArrayList;

class AdWebClient extends WebViewClient {

    private Context context;
    /**
     * Set by AdBanner after construction; when null, page events are not forwarded.
     */
    public AdWebViewCallback callback;
    private Ad ad;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    public AdWebClient(Context mContext) {
        this.context = mContext;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (callback != null) {
            callback.onWebViewLoadFinish(view);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // A URL without a scheme throws inside the try and is only logged.
        if (!url.equals(Constants.URL_ABOUT_BLANK)) {
            if (callback != null) {
                callback.onPageStarted();
                 ShowWindowAdvertUtils.remove();
            }
            try {
                sendTrack(ad.click);
                // 如果是http或https形式
                Uri destinationURI = Uri.parse(url);
                String scheme = destinationURI.getScheme().toLowerCase();
                if (scheme.equals("http") || scheme.equals("https")) {
                    String path = destinationURI.getPath().toLowerCase();
                    if (!path.endsWith(".apk")) {// 如果是其他
                        Intent intent = new Intent(context, AdActivity.class);
                        // The activity gets the ad's landing page ad.lpg rather than the URL that
                        // started loading, and the early return skips the second super call.
                        intent.putExtra("url", ad.lpg);
                        context.startActivity(intent);
                        return;
                    } else {// 如果是apk
                        // The record is written before the download starts.
                        insertDownloadRecord(context, ad, url);
                        Utils.showToast(context, Constants.MSG_DOWNLOADING);
                        Bundle bundle = new Bundle();
                        bundle.putString(ParserTags.lpg, url);
                        bundle.putString(ParserTags.pkg, ad.pkg);
                        DownloadService.actionDownloadService(context, DownloadService.ACTION_DOWNLOAD_START,
                                bundle);
                    }
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPageStarted(view, url, favicon);
        }
    }
    /**
     * 插入一行下载数据
     * @param context
     * @param ad
     * @param url 
     */
    public void insertDownloadRecord(Context context, Ad ad, String url) {
        try {
            Record record = new Record();
            record.setUrl(url);
            if (!TextUtils.isEmpty(ad.pkg)) {
                record.setPkgName(ad.pkg);
            }
            record.setDownsucc(Utils.list2String(ad.down_succ));
            record.setInstallsucc(Utils.list2String(ad.install_succ));
            record.setAppactive(Utils.list2String(ad.active));
            record.setNotify(ad.notify);
            record.setAppname(ad.app_name);
            record.setOwner(context.getPackageName());
            record.setDayofyear(Device.getToday());
            long id = DatabaseUtils.insertRecord(context, record);
            SDKLog.e("onDownloadStart ", " --> " + url + " = " + id);
        } catch (Exception e) {
        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
       
        // Returning false lets the WebView load the navigation itself, which leads to
        // onPageStarted, where the click handling lives.
        return false;
    }

 

    public void sendTrack( ArrayList<String> clickArrayList) {
        try {
        // Each click URL is queued at the head with id MSG_SHOW_AD and no result listener; any
        // exception, such as one from a null list, is logged.
        for (String url : clickArrayList) {
            HttpUtil.AddTaskToQueueHead(url, null,
                    Constants.MSG_SHOW_AD, new TrackParser(), null);
            
        }
        
       
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
 
    @Override
    public void onLoadResource(WebView view, String url) {

        super.onLoadResource(view, url);
    }

}
