/*
 * Manages a single on-disk root, "ZPLAYAds" under a base directory, and its "cache" subfolder.
 * getCacheDir creates the folder on demand and returns null if it cannot. clearExpiredCache lists
 * that folder and hands each entry older than a day to ReportExecutor, which deletes it
 * recursively off the caller's thread.
 */
package com.cysarel.network;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * 本地文件存储
 */
public final class FileStore {

    private static FileStore instance;
    private String rootDir;

    private FileStore(String browserPath) {
        rootDir = browserPath + File.separator + "ZPLAYAds";
    }

    /**
     * The base directory is used only on the first call; later calls return the existing instance
     * whatever they pass. An empty or null baseDir falls back to the external storage root.
     */
    public static FileStore getInstance(String baseDir) {
        if (instance == null) {
            if (TextUtils.isEmpty(baseDir)) {
                baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            instance = new FileStore(baseDir);
        }
        return instance;
    }

    private boolean ensureDir(String dirPath) {
        File dir = new File(dirPath);
        return dir.exists() || dir.mkdirs();
    }

    private void deleteAsync(final String path) {
        ReportExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    deleteRecursive(path);
                } catch (Exception e) {
                    Log.e("FileStore", "delete file failed: ", e);
                }
            }
        });
    }

    /**
     * Deletes the children before the directory itself, because File.delete only removes empty
     * directories. Paths that do not exist are ignored.
     */
    private void deleteRecursive(String dest) {
        File file = new File(dest);
        if (file.exists()) {
            if (!file.isDirectory()) {
                file.delete();
            } else {
                File[] ff = file.listFiles();
                for (File item : ff) {
                    deleteRecursive(item.getPath());
                }
                file.delete();
            }
        }
    }

    public String getCacheDir() {
        String path = rootDir + File.separator + "cache";
        return ensureDir(path) ? path : null;
    }

    public void clearExpiredCache() {
        if (getCacheDir() == null) {
            return;
        }
        File dir = new File(getCacheDir());
        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                // 3600000 ms × 24 = 86,400,000 ms, so entries last modified more than 24 hours ago
                // are removed. Directories are judged by their own timestamp and then deleted with
                // all their contents.
                if (System.currentTimeMillis() - files[i].lastModified() > 3600000L * 24) {
                    deleteAsync(files[i].getPath());
                }
            }
        }
    }
}
