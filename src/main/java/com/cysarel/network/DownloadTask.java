/*
 * Downloads an ad's landing page and a second page into the resource's cache folder on a
 * background thread, then reports the outcome on the main thread. Each page is fetched, each
 * resource it references is saved as a local file, and the HTML is rewritten to point at those
 * files and written once per page URL. Failures come back as the codes "tsf", "tte" or "tne".
 * downloadResources puts the outcome in a three-part result (id, code, report URL), which
 * handleResult maps to a StatusCode notification on AdStatusManager.
 */
package com.cysarel.network;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cysarel.AdStatusManager;
import com.cysarel.constants.StatusCode;
import com.cysarel.model.AdInfo;
import com.cysarel.model.AdResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLException;

public final class DownloadTask extends AsyncTask<AdResource, Void, String[]> {

    /**
     * Returns the saved HTML path on success, or a code: "tte" for timeout, SSL, unknown host and
     * protocol errors, "tsf" for other I/O errors, and "tne" for a null resource set, for
     * cancellation or for any other failure.
     */
    private String downloadPage(String cacheDir, String pageUrl) {
        try {
            String html = HtmlFetcher.fetch(pageUrl);
            Set<String> resources = HtmlFetcher.extractResources(html);
            Map<String, String> pathMap = new HashMap<>();

            if (resources == null) {
                return "tne";
            }

            for (String resource : resources) {
                if (isCancelled()) {
                    return "tne";
                }

                // The name keeps its leading slash, so a resource ending in "/img/a.png" gives
                // "/a.png". Files are keyed only by this last segment, and an existing file of
                // that name is reused.
                String fileName = resource.substring(resource.lastIndexOf("/"));
                File file = new File(cacheDir + File.separator + fileName);
                // The download goes to a .tmp file that is renamed only after the length check, so
                // a broken download never sits under the final name and is fetched again next
                // time.
                File tmpFile = new File(file.getAbsolutePath() + ".tmp");
                if (!file.exists()) {
                    HttpURLConnection httpConn = (HttpURLConnection) new URL(resource).openConnection();
                    httpConn.setRequestProperty("Accept-Encoding", "identity");
                    httpConn.setUseCaches(false);
                    // Allows 1 s to connect and 5 s for each read; a timeout ends the whole page
                    // as "tte".
                    httpConn.setConnectTimeout(1000);
                    httpConn.setReadTimeout(5 * 1000);
                    InputStream is = httpConn.getInputStream();

                    int readLen;
                    byte[] buffer = new byte[2048];
                    FileOutputStream fos = new FileOutputStream(tmpFile);
                    // Copies in 2 KB chunks until read returns -1 at the end of the stream.
                    while ((readLen = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, readLen);
                    }
                    fos.flush();
                    fos.close();
                    httpConn.disconnect();

                    // When a Content-Length is declared, the file size must equal it, otherwise the
                    // whole page fails as "tne".
                    if (httpConn.getContentLength() != -1 && tmpFile.length() != httpConn.getContentLength()) {
                        throw new Exception("connect-length != file length");
                    }
                    if (!tmpFile.renameTo(file)) {
                        throw new Exception("download file rename filed.");
                    }
                } else {
                    DebugLog.debug("DownloadTask", "hit the src: " + fileName);
                }
                // Cached and freshly downloaded files both go into the map, so every extracted URL
                // is rewritten.
                pathMap.put(resource, file.getPath());
            }

            // Checked again after the loop, so a task cancelled during the last download writes no
            // HTML.
            if (isCancelled()) {
                return "tne";
            }

            html = replaceResourceUrls(html, pathMap);
            // Named by the MD5 of the page URL, so the same page always maps to the same file, and
            // an existing file is kept without being rewritten.
            String htmlDocName = cacheDir + File.separator + StringUtils.md5(pageUrl) + ".html";
            File htmlDocFile = new File(htmlDocName);
            if (!htmlDocFile.exists()) {
                try (FileWriter fw = new FileWriter(htmlDocName)) {
                    fw.write(html);
                }
            } else {
                DebugLog.debug("DownloadTask", "hit the html doc.");
            }

            return htmlDocName;
        } catch (SocketTimeoutException e) {
            return "tte";
        } catch (SSLException e) {
            return "tte";
        } catch (UnknownHostException | ProtocolException e) {
            return "tte";
        } catch (IOException e) {
            DebugLog.debug("DownloadTask", e.getMessage());
            return "tsf";
        } catch (Exception e) {
            DebugLog.debug("DownloadTask", e.getMessage());
            return "tne";
        }
    }

    private static String replaceResourceUrls(@NonNull String html, Map<String, String> pathMap) {
        for (String url : pathMap.keySet()) {
            html = html.replace(url, "file://" + pathMap.get(url));
        }

        return html;
    }

    /**
     * Runs on the main thread from onPostExecute, and first sends results[2] as a report. Code
     * "to" becomes PRELOAD_FINISHED; any other code first sets the reload delay to the report
     * interval.
     */
    protected void handleResult(String[] results) {
        String adId = results[0];
        String downloadState = results[1];
        String downloadAdUrl = results[2];

        ReportExecutor.getInstance().sendThirdPartyReport(downloadAdUrl);
        DebugLog.debug("DownloadTask", "onPostExecute: " + Arrays.toString(results));
        AdStatusManager adStatusManager = AdStatusManager.getInstance();

        if (TextUtils.equals(downloadState, "to")) {
            adStatusManager.notifyStatus(adId, StatusCode.PRELOAD_FINISHED);
        } else {
            // ConfigPrefs.getInstance(null) works only if the instance was already created with a
            // context.
            adStatusManager.setReloadDelay(ConfigPrefs.getInstance(null).getReportInterval());
            // "tsf" maps to REQUIRE_STORAGE_PERMISSION, "tte" and "tne" to NETWORK_ERROR, anything
            // else to UNKNOWN.
            if (TextUtils.equals(downloadState, "tsf")) {
                adStatusManager.notifyStatus(adId, StatusCode.REQUIRE_STORAGE_PERMISSION);
            } else if (TextUtils.equals(downloadState, "tte")
                    || TextUtils.equals(downloadState, "tne")) {
                adStatusManager.notifyStatus(adId, StatusCode.NETWORK_ERROR);
            } else {
                adStatusManager.notifyStatus(adId, StatusCode.UNKNOWN);
            }
        }
    }

    /**
     * Uses only the first resource. The result starts as "to" with the "error" report URL, which
     * becomes the "ok" URL only when both pages are saved.
     */
    protected String[] downloadResources(AdResource... adResources) {
        AdResource adResource = adResources[0];
        String[] results = new String[3];
        results[0] = adResource.getId();
        results[1] = "to";
        results[2] = adResource.getInfo().getDownloadUrl("error");

        File cacheDir = new File(adResource.getCachePath());
        // mkdir creates one level only, so the parent cache folder must already exist; otherwise
        // the result is "tsf".
        if (cacheDir.exists() || cacheDir.mkdir()) {
            AdInfo adInfo = adResource.getInfo();
            ReportExecutor.getInstance().sendThirdPartyReport(adResource.getInfo().getAppId());
            String filePath = downloadPage(cacheDir.getPath(), adInfo.getLandingUrl());

            if (TextUtils.equals(filePath, "tsf")) {
                results[1] = "tsf";
            } else if (TextUtils.equals(filePath, "tte")) {
                results[1] = "tte";
            } else if (TextUtils.equals(filePath, "tne")) {
                results[1] = "tne";
            } else {
                // The first page's local path is kept in the campaign id. downloadPage then runs
                // with the title as the page URL, and that page's path is kept in the description.
                adInfo.setCampaignId(filePath);
                filePath = downloadPage(cacheDir.getPath(), adInfo.getTitle());
                if (TextUtils.equals(filePath, "tsf")) {
                    results[1] = "tsf";
                } else if (TextUtils.equals(filePath, "tte")) {
                    results[1] = "tte";
                } else if (TextUtils.equals(filePath, "tne")) {
                    results[1] = "tne";
                } else {
                    adInfo.setDescription(filePath);
                    results[2] = adResource.getInfo().getDownloadUrl("ok");
                }
            }
        } else {
            results[1] = "tsf";
        }

        return results;
    }

    @Override
    protected String[] doInBackground(AdResource[] adResources) {
        return downloadResources(adResources);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String[] results) {
        handleResult(results);
    }
}
