/*
 * Process-wide singleton that runs SDK setup once: it creates the download directory, collects app
 * and device info, and asks DownloadService to check unfinished downloads. Each AdBanner calls
 * initAdManager, and later calls do nothing.
 */
package com.tormevex.video;

import android.content.Context;

import java.io.File;

/**
 * 全局配置的
 */
public final class AdManager {
    private static AdManager instance = new AdManager();

    public static long splashLastUpdate = 0;

    public static long interstLastUpdate = 0;

    private boolean isInited = false;

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
 
    public void initAdManager(Context context) {
        if (!isInited) {
            try {
                File dl_path = new File(DownloadService.DL_PATH);
                if (!dl_path.exists()) {
                    dl_path.mkdirs();
                }
                App.initAppInfo(context);
                Device.initDeviceInfo(context);
                DownloadService.actionDownloadService(context, DownloadService.ACTION_CHECK_UNFINISH, null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Set even when setup threw, so a failed setup is not retried.
            isInited = true;
        }
    }
}
