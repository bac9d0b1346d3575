/*
 * Runs a started-only Android service that downloads APK files, shows progress and completion
 * notifications, and prompts installation. Callers start it through actionDownloadService with one
 * of three actions: start a download, report that a package was installed, or re-check today's
 * unfinished downloads. Results come back through the DownloadCallback methods. Each one looks up
 * the Record stored under its download id in a static map, then sends tracking URLs, opens the
 * installer and updates the database. All notifications for one package use the package name's
 * hashCode as their id, so a later notice replaces an earlier one and the install action can
 * cancel it.
 */
package com.tormevex.video;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.tormevex.video.downloader.DownloadCallback;
import com.tormevex.video.downloader.DownloadManager;
import com.tormevex.video.downloader.DownloadRequest;
import com.tormevex.video.downloader.Priority;
import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.utils.AppUtils;
import com.tormevex.video.utils.DatabaseUtils;
import com.tormevex.video.utils.Record;
import com.tormevex.video.utils.SDKLog;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadService extends Service implements DownloadCallback {

	public static final String ACTION_DOWNLOAD_START = "b";
	public static final String ACTION_PKG_ADD = "d";
	public static final String ACTION_CHECK_UNFINISH = "e";

	/**
	 * Shared by every instance of the service. It is built lazily under the class lock, with three
	 * worker threads, by whichever of onStartCommand or the unfinished-check runnable needs it
	 * first.
	 */
	private static DownloadManager downloadManager;
	private NotificationManager mNotificationManager;
	/**
	 * Maps each id returned by downloadManager.add to the Record it downloads. Callbacks whose id
	 * is not in this map do nothing.
	 */
	private static ConcurrentHashMap<Integer, Record> recordsByDownloadId = new ConcurrentHashMap<Integer, Record>();
	/**
	 * Packages already queued by a start action, used to skip a repeat start for the same package.
	 * This class only adds to it, so a package is queued at most once per process through that
	 * action.
	 */
	private static HashSet<String> downloadingPackages = new HashSet<String>();
	/**
	 * Cache directory on external storage, built once at class load from the storage root plus a
	 * fixed subfolder.
	 */
	public static final String DL_PATH = new StringBuilder(Environment.getExternalStorageDirectory().toString()).append(File.separator)
			.append("TormeVexVideo/Cache/").toString();
	
	/**
	 * Runs the unfinished-download check.
	 */
	private ThreadPoolExecutor mThreadPool;
	/**
	 * Builds the two-thread pool that checkUnfinish submits to.
	 */
	public DownloadService(){
		if (mThreadPool==null) {
			mThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(2);
		}
	}
	
	/**
	 * Packs the action and the optional bundle into an explicit Intent under the keys "action" and
	 * "extra", which onStartCommand reads back. The bundle is left out when it is null.
	 */
	public static void actionDownloadService(Context context, String action, Bundle b) {
		Intent sIntent = new Intent(context, DownloadService.class);
		sIntent.putExtra("action", action);
		if (b != null) {
			sIntent.putExtra("extra", b);
		}
		context.startService(sIntent);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onDestroy() {
		// Stops the pool from taking new work; tasks already running may still finish.
		mThreadPool.shutdown();
		super.onDestroy();
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no action, so nothing is done.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		try {
			String action = intent.getStringExtra("action"); // get the action
			if (ACTION_DOWNLOAD_START.equals(action)) { // start download
				Bundle bundle = intent.getBundleExtra("extra");
				String url = bundle.getString(ParserTags.lpg);
				String pkg = bundle.getString(ParserTags.pkg);
				// A stored record for this url and package may point at a file already on disk. If
				// that path parses as an APK with a package name, install is prompted straight
				// away and no new download is queued.
				Record record = DatabaseUtils.getRecord(this, url, pkg);
				if (record != null) {
					String pkgName = getApkPackageName(record.getFilePath(), this);
					if (!TextUtils.isEmpty(pkgName)) {
						installApk(this, record.getFilePath());
						showDownloadedNotification(this, pkgName, record.getFilePath(), record.getAppname(), record.getNotify());
						if (!TextUtils.isEmpty(record.getDownsucc())) {
							sendTrack(Utils.string2List(record.getDownsucc()));
						}
						return super.onStartCommand(intent, flags, startId);
					}
				} else {
					// With no stored record, a fresh one holding only the url and package is
					// mapped, so the callbacks still find something to look up.
					record = new Record();
					record.setUrl(url);
					record.setPkgName(pkg);
				}
				if (!downloadingPackages.contains(pkg)) {
					// The class lock keeps this path and the check runnable from each building a
					// separate manager.
					synchronized (DownloadService.class) {
						if (downloadManager == null) {
							downloadManager = new DownloadManager.Builder().context(this).threadPoolSize(3).build();
						}
					}
					DownloadRequest request = new DownloadRequest.Builder().url(url)
							.downloadCallback(this).retryTime(5).retryInterval(5, TimeUnit.SECONDS)
							.progressInterval(2, TimeUnit.SECONDS).priority(Priority.HIGH).build();

					// An id of -1 is not mapped, so its callbacks would find no record. The
					// package is marked as downloading either way.
					int id = downloadManager.add(request);
					if (id != -1) {
						recordsByDownloadId.put(id, record);
					}
					downloadingPackages.add(pkg);
				}
			} else if (ACTION_PKG_ADD.equals(action)) { // package installed
				if (intent.hasExtra("extra")) {
					Bundle bundle = intent.getBundleExtra("extra");
					String pkg = bundle.getString("pkg");
					// Clears the earlier download notice for this package, which was posted under
					// the same hashCode id.
					cancelNotification(this, pkg);
					// Looks the record up by package alone, passing an empty url.
					Record record = DatabaseUtils.getRecord(this, "", pkg);
					if (record != null) {
						// monitor
						if (!TextUtils.isEmpty(record.getInstallsucc())) {
							ArrayList<String> tracks = Utils.string2List(record.getInstallsucc());
							sendTrack(tracks);
						}
						// open
						if (!TextUtils.isEmpty(record.getAppactive())) {
							SDKLog.e("DownloadService", record.getAppactive());
							ArrayList<String> tracks = Utils.string2List(record.getAppactive());
							// When appactive holds at least one URL, the newly installed app is
							// launched and those URLs are reported.
							if (tracks.size() > 0) {
								Intent mIntent = getPackageManager().getLaunchIntentForPackage(pkg);
								mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(mIntent);
								sendTrack(tracks);
							}
						}
						showOpenNotification(this, pkg, record.getFilePath(), record.getAppname());
					}
				}
			} else if (ACTION_CHECK_UNFINISH.equals(action)) { // check
				if (mThreadPool==null) {
					mThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
				}
				checkUnfinish();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void checkUnfinish(){
		// Skips queuing while the same runnable is already waiting, so repeated check actions
		// don't pile up. A run that has already started is no longer in the queue, so a new check
		// can still be queued behind it.
		if (!mThreadPool.getQueue().contains(mCheckUnfinishedRunnable)) {
			mThreadPool.execute(mCheckUnfinishedRunnable);
		}
	}
	
	private Runnable mCheckUnfinishedRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Runs on the pool thread, so the database read and the APK parsing below stay off the
			// main thread.
			ArrayList<Record> todayUnfinishedRecords = DatabaseUtils.getTodayRecords(DownloadService.this);
			synchronized (DownloadService.class) {
				if (downloadManager == null) {
					downloadManager = new DownloadManager.Builder().context(DownloadService.this).threadPoolSize(3).build();
				}
			}
			SDKLog.e("mCheckUnfinishedRunnable", "size " + todayUnfinishedRecords.size());
			for (Record record : todayUnfinishedRecords) {
				String pkgName = record.getPkgName();
				// Only records whose package is not installed are handled. If the stored file no
				// longer parses as an APK, it is downloaded again from its url. If it does parse
				// and an app name is known, the done notice is shown again.
				if (!TextUtils.isEmpty(pkgName) && !AppUtils.isPackageInstalled(DownloadService.this, pkgName)) {
					pkgName = getApkPackageName(record.getFilePath(), DownloadService.this);
					boolean valid = !TextUtils.isEmpty(pkgName);
					if (!valid) {
						DownloadRequest request = new DownloadRequest.Builder().url(record.getUrl()).downloadCallback(DownloadService.this).retryTime(5).retryInterval(5, TimeUnit.SECONDS)
								.progressInterval(1, TimeUnit.SECONDS).priority(Priority.HIGH).build();

						int id = downloadManager.add(request);
						recordsByDownloadId.put(id, record);
					}else if(!TextUtils.isEmpty(record.getAppname())){
						showDownloadedNotification(DownloadService.this,  pkgName, record.getFilePath(), record.getAppname(), record.getNotify());
					}
				}
				SDKLog.e("mCheckUnfinishedRunnable", record.toString());
			}
		}
	};

	/**
	 * Reads the app label from the APK archive at path, and returns null if the archive can't be
	 * parsed or anything throws.
	 */
	private String getAppName(String path, Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(path, 0);
			if (info != null) {
				ApplicationInfo ai = info.applicationInfo;
				return ai.loadLabel(pm).toString();
			}
		} catch (Throwable e) {
		}
		return null;
	}

	/**
	 * Posts a notice whose tap launches the installed package, titled with appName or, when that
	 * is empty, with the package name. Its hashCode id replaces any download notice for the same
	 * package.
	 */
	private void showOpenNotification(Context cxt, String pkgName, String apkPath, String appName) {
		try {
			if (mNotificationManager == null) {
				mNotificationManager = (NotificationManager) cxt.getSystemService(NOTIFICATION_SERVICE);
			}
			Intent mIntent = getPackageManager().getLaunchIntentForPackage(pkgName);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download_done);
			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setOnlyAlertOnce(true);
			if (TextUtils.isEmpty(appName)) {
				mBuilder.setContentTitle(pkgName);
				mBuilder.setContentText(pkgName + Constants.MSG_INSTLLED);
				// Request code 0 with FLAG_UPDATE_CURRENT makes the PendingIntent take the newest
				// launch intent's extras.
				PendingIntent pi = PendingIntent.getActivity(cxt, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(pi);
			} else {
				mBuilder.setContentTitle(appName);
				mBuilder.setContentText(appName + Constants.MSG_INSTLLED);
				PendingIntent pi = PendingIntent.getActivity(cxt, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(pi);
			}
			mNotificationManager.notify(pkgName.hashCode(), mBuilder.build());
		} catch (Exception e) {
		}
	}

	/**
	 * Gets a fresh NotificationManager each call, then removes the notice posted under this
	 * package's hashCode id.
	 */
	private void cancelNotification(Context cxt, String pkgName) {
		try {
			mNotificationManager = (NotificationManager) cxt.getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.cancel(pkgName.hashCode());
			SDKLog.e("cancelNotification ", pkgName + " " + pkgName.hashCode());
		} catch (Exception e) {
		}
	}

	/**
	 * Queues each tracking URL at the head of the HTTP queue with no result listener. An
	 * exception, including one from a null list, is printed and the remaining URLs are skipped.
	 */
	public void sendTrack(ArrayList<String> trackList) {
		try {
			for (String url : trackList) {
				HttpUtil.AddTaskToQueueHead(url, null, Constants.MSG_TRACK_AD, new TrackParser(), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void installApk(Context ctx, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
		ctx.startActivity(intent);
	}

	/**
	 * Returns the package name declared in the APK archive, or null when the archive can't be
	 * parsed. Callers treat a non-empty result as proof that the file is a valid APK.
	 */
	private String getApkPackageName(String path, Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(path, 0);
			if (info != null) {
				return info.packageName;
			}
		} catch (Throwable e) {
		}
		return null;
	}

	/**
	 * Loads the icon from the APK archive at path as a bitmap, or returns null on any failure.
	 */
	private Bitmap getAppIcon(String path, Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(path, 0);
			if (info != null) {
				ApplicationInfo ai = info.applicationInfo;
				return drawableToBitmap(ai.loadIcon(pm));
			}
		} catch (Throwable e) {
		}
		return null;
	}

	/**
	 * Draws the drawable at its intrinsic size into a new bitmap. It uses ARGB_8888 unless the
	 * drawable reports OPAQUE, in which case RGB_565 is used; for a 48x48 opaque icon that is
	 * 48*48*2 = 4608 bytes instead of 9216.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();   
		int height = drawable.getIntrinsicHeight();    
		Bitmap bitmap = Bitmap.createBitmap(         
				width,          
				height,   
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);          
		drawable.setBounds(0, 0, width, height);    
		drawable.draw(canvas);      
		return bitmap;
	}

	/**
	 * Download start needs no handling; progress notices begin with onProgress.
	 */
	@Override
	public void onStart(int downloadId, long totalBytes) {
		
	}

	/**
	 * Retries are handled inside the download manager, so nothing is done here.
	 */
	@Override
	public void onRetry(int downloadId) {
		
	}

	/**
	 * Turns bytes into a whole-number percent and refreshes the package's notice. For example,
	 * 512000 of 2048000 bytes gives 25.0, which is formatted with no fraction digits as "25%".
	 */
	@Override
	public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
		// update notification progress
		if (recordsByDownloadId.containsKey(downloadId)) {
			Record record = recordsByDownloadId.get(downloadId);
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(0);
			String result = numberFormat.format((float) bytesWritten / totalBytes * 100) + "%";
			showDownloadingNotification(this, record.getPkgName(), record.getAppname(), result);
			SDKLog.e("onProgress " + result, "downloadId " + downloadId + " bytesWritten " + bytesWritten + " totalBytes " + totalBytes);
		}
	}
	
	/**
	 * Posts or replaces the progress notice under the package's hashCode id. Its tap target is an
	 * empty Intent.
	 */
	private void showDownloadingNotification(Context cxt, String pkgName,String appName,String netFlag) {
		try {
			mNotificationManager = (NotificationManager) cxt.getSystemService(NOTIFICATION_SERVICE);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download_done);
			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setOnlyAlertOnce(true);
			Intent intent = new Intent();
			if (TextUtils.isEmpty(appName)) {
				mBuilder.setContentTitle(pkgName);
				mBuilder.setContentText(pkgName + Constants.MSG_DOWNLOAD_TIPS + netFlag);
				PendingIntent pi = PendingIntent.getActivity(cxt, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(pi);
			} else {
				mBuilder.setContentTitle(appName);
				mBuilder.setContentText(appName + Constants.MSG_DOWNLOAD_TIPS + netFlag);
				PendingIntent pi = PendingIntent.getActivity(cxt, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(pi);
			}
			mNotificationManager.notify(pkgName.hashCode(), mBuilder.build());
		} catch(Exception e){
				 e.printStackTrace();
		}
	}
	
	
	/**
	 * Acts only when the id is mapped and the file parses as an APK. It then sends the downsucc
	 * tracking, prompts install, shows the done notice, and writes the file path, today's day and
	 * this app's package into the database record for that package.
	 */
	@Override
	public void onSuccess(int downloadId, String filePath) {
		SDKLog.e("onSuccess " + downloadId, " --> " + filePath);
		try {
			if (recordsByDownloadId.containsKey(downloadId)) {
				File file = new File(filePath);
				String pkgName = getApkPackageName(file.getPath(), this);
				if (!TextUtils.isEmpty(pkgName)) {
					// send download_success track
					Record record = recordsByDownloadId.get(downloadId);
					if (record != null) {
						if (!TextUtils.isEmpty(record.getDownsucc())) {
							sendTrack(Utils.string2List(record.getDownsucc()));
						}
						installApk(this, filePath);
						showDownloadedNotification(this,pkgName, filePath, record.getAppname(),record.getNotify());
						recordsByDownloadId.remove(downloadId);
						
						Record update = new Record();
						update.setFilePath(filePath);
						update.setDayofyear(Device.getToday());
						update.setOwner(getPackageName());
						DatabaseUtils.updateRecord(this, update, pkgName);
					}else{
						installApk(this, filePath);
					}
				}
			}
		} catch (Exception e) {
		}finally{
			// Removing the mapping in finally drops it even when the file is not an APK or a step
			// throws.
			recordsByDownloadId.remove(downloadId);
		}
	}

	/**
	 * When notify is 1, the notice is ongoing, so the user can't swipe it away, and it uses the
	 * default sound, vibration and lights. Any other value alerts only once. Tapping it opens the
	 * installer for filePath.
	 */
	private void showDownloadedNotification(Context cxt, String pkgName,String filePath, String appName,int notify) {
		try {
			mNotificationManager = (NotificationManager) cxt.getSystemService(NOTIFICATION_SERVICE);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download_done);
			mBuilder.setWhen(System.currentTimeMillis());
			
			if(notify == 1){
				mBuilder.setOngoing(true);
				mBuilder.setDefaults(Notification.DEFAULT_ALL);
			}else{
				mBuilder.setOnlyAlertOnce(true);
			}
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
			mBuilder.setContentTitle(appName);
			mBuilder.setContentText(appName + Constants.MSG_DOWNLOADED);
			PendingIntent pi = PendingIntent.getActivity(cxt, 0, intent, 0);
			mBuilder.setContentIntent(pi);
			mNotificationManager.notify(pkgName.hashCode(), mBuilder.build());
		} catch(Exception e){
		}
	}

	/**
	 * For a mapped id, queues the same url again as a new request and maps the new id to the same
	 * record.
	 */
	@Override
	public void onFailure(int downloadId, int statusCode, String errMsg) {
		Record record = recordsByDownloadId.get(downloadId);
		if (record == null) {
			return;
		}
		DownloadRequest request = new DownloadRequest.Builder().url(record.getUrl()).downloadCallback(this).retryTime(5).retryInterval(5, TimeUnit.SECONDS)
				.progressInterval(1, TimeUnit.SECONDS).priority(Priority.HIGH).build();

		int id = downloadManager.add(request);
		recordsByDownloadId.put(id, record);
	}

}
