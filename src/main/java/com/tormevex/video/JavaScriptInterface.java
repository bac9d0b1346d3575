/*
 * Bridge that ad web pages call through the @JavascriptInterface methods getShowUrl and adClick.
 * The owner supplies the listeners and the current Ad through the setters before the page calls
 * in. getShowUrl turns a separated URL string into tracking requests. adClick notifies the
 * listeners, then opens, downloads or browses depending on ad.adtype, and fires click tracking
 * before passing the click data to webViewOnClickCallBack. Tracking requests are queued with no
 * result listener.
 */
package com.tormevex.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.utils.DatabaseUtils;
import com.tormevex.video.utils.Record;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * 处理Native与Web之间的交互
 *
 */
public class JavaScriptInterface {
	private AdBannerListener adBannerListener;
	private InterstitialAdListener interstitialAdListener;
	private FullScreenAdListener fullscreenAdListener;
	private Context mContext;
	/**
	 * adClick reads this after notifying the listeners, so setAd must be called before the page
	 * can click.
	 */
	private Ad ad;
	private WebViewOnClickCallBack webViewOnClickCallBack;
	
	public void setWebViewOnClickCallBack(WebViewOnClickCallBack webViewOnClickCallBack) {
        this.webViewOnClickCallBack = webViewOnClickCallBack;
    }

	
	public JavaScriptInterface(Context c) {
		mContext = c;
	}
	
	public void setBannerListener(AdBannerListener adBannerListener){
		this.adBannerListener = adBannerListener;
	}
	
	public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener){
		this.interstitialAdListener = interstitialAdListener;
	}
	
	public void setFullScreenAdListener(FullScreenAdListener fullscreenAdListener){
		this.fullscreenAdListener = fullscreenAdListener;
	}

	public void setAd(Ad ad){
		this.ad = ad;
	}
	
	@JavascriptInterface
	public void getShowUrl(String showUrl) {
		try{
			ArrayList<String> showList = new ArrayList<String>();
			// StringTokenizer treats each '@' as a delimiter and drops empty tokens, so "a@@b@@"
			// yields [a, b].
			StringTokenizer stringTokenizer = new StringTokenizer(showUrl, "@@");
			while (stringTokenizer.hasMoreTokens()) {
				showList.add(stringTokenizer.nextToken());
			}
			sendTrack(showList);
			
		}catch(Exception e){
			
		}
		
	}

	@JavascriptInterface
	public void adClick(String adData) {
		try{
			if(adBannerListener!=null ){
				adBannerListener.onAdClick();
			}
			if(interstitialAdListener!=null ){
				interstitialAdListener.onInterstitialAdClick();
				// For an interstitial, a click also removes the floating window.
				ShowWindowAdvertUtils.remove();
			}
			
			String url = ad.lpg;
			if (ad.adtype == 2) {// 点击行为,2为内置htmlview,1为下载,其他为打开浏览器
				Intent it = new Intent( mContext,AdActivity.class);
				it.putExtra("url", url);
				mContext.startActivity(it);

			} else if (ad.adtype == 1) {
				// Stores a download record and shows a toast, then starts DownloadService with the
				// landing URL and package.
				insertDownloadRecord(mContext, ad);
				Utils.showToast(mContext, Constants.MSG_DOWNLOADING);
				Bundle bundle = new Bundle();
				bundle.putString(ParserTags.lpg, url);
				bundle.putString(ParserTags.pkg, ad.pkg);
				DownloadService.actionDownloadService(mContext, DownloadService.ACTION_DOWNLOAD_START, bundle);				
			} else {
				Intent it = new Intent();
				it.setAction("android.intent.action.VIEW");
				// NEW_TASK lets the browser start even when mContext is not an Activity.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.setData(Uri.parse(ad.lpg));
				mContext.startActivity(it);	
				
			}
			// Click tracking is sent after the click action has been started.
			sendTrack(ad.click);
			
			if(webViewOnClickCallBack!=null){
				ArrayList<String> clickList = new ArrayList<String>();
				// Same '@' splitting as getShowUrl, applied to the data the page passed in.
				StringTokenizer stringTokenizer = new StringTokenizer(adData, "@@");
				while (stringTokenizer.hasMoreTokens()) {
					clickList.add(stringTokenizer.nextToken());
				}
				webViewOnClickCallBack.onWebViewClick(clickList);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the ad's download, install and activation tracking lists into a Record, stamped with
	 * the host package and Device.getToday(). The package name is set only when it is non-empty,
	 * and any failure is silently dropped.
	 */
	public void insertDownloadRecord(Context context ,Ad ad){
		//将下载记录存入本地数据库
		try{
		Record record = new Record();
		record.setUrl(ad.lpg);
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
		DatabaseUtils.insertRecord(context, record);
		}catch(Exception e){
			
		}	
	}
	

	/**
	 * Each URL is queued at the head of the HttpUtil queue under MSG_TRACK_AD with no listener, so
	 * no reply is handled.
	 */
	public void sendTrack(ArrayList<String> trackList){
		try{
			for (String url : trackList) {
				HttpUtil.AddTaskToQueueHead(url, null,
					Constants.MSG_TRACK_AD, new TrackParser(), null);
				}	
			}catch(Exception e) {
				e.printStackTrace();
			}		
	} 
	

}
