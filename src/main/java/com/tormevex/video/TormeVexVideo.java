package com.tormevex.video;

import android.content.Context;
import android.content.Intent;

import com.tormevex.video.downloader.DownloadCallback;
import com.tormevex.video.downloader.DownloadManager;
import com.tormevex.video.downloader.DownloadRequest;
import com.tormevex.video.downloader.Priority;
import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.net.TaskEntity;
import com.tormevex.video.utils.SDKLog;

import java.util.concurrent.TimeUnit;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 激励视频广告：请求广告、缓存视频、播放
 */
public class TormeVexVideo implements TaskEntity.OnResultListener, DownloadCallback {

	private static TormeVexVideo instance = new TormeVexVideo();

	private VideoAdListener videoAdListener;
	private DownloadManager downloadManager;
	private Ad ad;
	private boolean isReady = false;

	public static TormeVexVideo getInstance() {
		return instance;
	}

	public void setVideoAdListener(VideoAdListener videoAdListener) {
		this.videoAdListener = videoAdListener;
	}

	public VideoAdListener getVideoAdListener() {
		return videoAdListener;
	}

	public boolean isVideoAdReady() {
		return isReady;
	}

	public void loadVideoAd(Context context, String magicKey) {
		try {
			isReady = false;
			AdManager.getInstance().initAdManager(context);
			if (downloadManager == null) {
				downloadManager = new DownloadManager.Builder().context(context).threadPoolSize(1).build();
			}
			JSONObject requestObj = new JSONObject();
			JSONObject adJSON = new JSONObject();
			adJSON.put(ParserTags.magic_key, magicKey.replace(" ", "").toLowerCase());
			adJSON.put(ParserTags.ad_type, AdType.REWARD_VIDEO);
			requestObj.put(ParserTags.ad, adJSON);
			if (App.app != null && Device.device != null) {
				requestObj.put(ParserTags.app, App.app);
				requestObj.put(ParserTags.device, Device.device);
			} else if (videoAdListener != null) {
				videoAdListener.onVideoAdFailed("参数错误");
			}
			SDKLog.e("fetchedVideoAd", requestObj.toString());
			StringEntity stringEntity = new StringEntity(requestObj.toString(), "utf-8");
			HttpUtil.AddTaskToQueueHead(Constants.VIDEO_SERVER, stringEntity, null, Constants.MSG_REQ_AD, new AdParser(), this);
		} catch (Exception e) {
			if (videoAdListener != null) {
				videoAdListener.onVideoAdFailed(e.getMessage());
			}
		}
	}

	public void playVideoAd(Context context) {
		if (!isReady) {
			if (videoAdListener != null) {
				videoAdListener.onVideoAdPlayFailed("Video ad is not ready");
			}
			return;
		}
		isReady = false;
		Intent intent = new Intent(context, VideoAdActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(ParserTags.video_url, ad.video_url);
		intent.putStringArrayListExtra(ParserTags.imp, ad.imp);
		intent.putStringArrayListExtra(ParserTags.click, ad.click);
		intent.putStringArrayListExtra(ParserTags.video_start, ad.video_start);
		intent.putStringArrayListExtra(ParserTags.down_succ, ad.down_succ);
		intent.putStringArrayListExtra(ParserTags.install_succ, ad.install_succ);
		intent.putStringArrayListExtra(ParserTags.active, ad.active);
		intent.putExtra(ParserTags.html, ad.video_html);
		intent.putExtra(ParserTags.video_hurl, ad.video_hurl);
		intent.putExtra(ParserTags.lpg, ad.lpg);
		intent.putExtra(ParserTags.is_touch, ad.is_touch == 1);
		intent.putExtra(ParserTags.pkg, ad.pkg);
		intent.putExtra(ParserTags.app_name, ad.app_name);
		intent.putExtra(ParserTags.notify, ad.notify);
		context.startActivity(intent);
	}

	@Override
	public void onResult(Object result) {
		TaskEntity taskEntity = (TaskEntity) result;
		Ad adEntity = (Ad) taskEntity.outObject;
		if (adEntity.code == 0) {
			ad = adEntity;
			DownloadRequest request = new DownloadRequest.Builder().url(ad.video_url).downloadCallback(this)
					.retryTime(2).retryInterval(2, TimeUnit.SECONDS).progressInterval(1, TimeUnit.SECONDS)
					.priority(Priority.HIGH).build();
			if (downloadManager.add(request) == -1 && videoAdListener != null) {
				videoAdListener.onVideoAdFailed("Video url error");
			}
		} else if (videoAdListener != null) {
			videoAdListener.onVideoAdFailed(adEntity.msg);
		}
	}

	@Override
	public void onError(Object result) {
		TaskEntity taskEntity = (TaskEntity) result;
		if (videoAdListener != null) {
			videoAdListener.onVideoAdFailed(taskEntity.errorMsg.errorMessage);
		}
	}

	@Override
	public void onStart(int downloadId, long totalBytes) {
	}

	@Override
	public void onRetry(int downloadId) {
	}

	@Override
	public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
	}

	@Override
	public void onSuccess(int downloadId, String filePath) {
		isReady = true;
		if (videoAdListener != null) {
			videoAdListener.onVideoAdReady();
		}
	}

	@Override
	public void onFailure(int downloadId, int statusCode, String errMsg) {
		if (videoAdListener != null) {
			videoAdListener.onVideoAdFailed(errMsg);
		}
	}
}
