/*
 * Runs fire-and-forget HTTP reports and other background jobs on a fixed pool of four threads.
 * Each report URL gets a client timestamp appended and is requested once, with 2-second timeouts
 * and redirects followed. Any failure is logged and dropped, and the response body is never read.
 */
package com.cysarel.network;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ReportExecutor {
    private Executor executor;
    private static ReportExecutor instance;
    private static String TAG = "AsyncTaskTool";

    private ReportExecutor() {
        executor = Executors.newFixedThreadPool(4);
    }

    /**
     * Created on first use; later calls share the one pool.
     */
    public static ReportExecutor getInstance() {
        if (instance == null) {
            instance = new ReportExecutor();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void sendThirdPartyReport(final String url) {
        // Appends with "&", so the URL must already carry a query. The timestamp is taken at call
        // time, not when the request runs. A null url turns into text starting with "null", which
        // fails inside run and is only logged.
        final String timestampInUrl = url + "&client_timestamp=" + System.currentTimeMillis();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection;
                try {
                    urlConnection = (HttpURLConnection) new URL(timestampInUrl).openConnection();
                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.setConnectTimeout(2 * 1000); // milliseconds
                    urlConnection.setReadTimeout(2 * 1000);
                    // Reading the content length makes the connection send the request; the value
                    // itself is ignored.
                    urlConnection.getContentLength();
                    urlConnection.disconnect();
                } catch (Exception e) {
                    DebugLog.debug(TAG, "third part report error:", e);
                }
            }
        });
    }

    /**
     * Works like sendThirdPartyReport but also sets the given User-Agent header on the request.
     */
    public void sendAppsFlyerReport(final String url, final String userAgent) {
        final String afUrl = url + "&client_timestamp=" + System.currentTimeMillis();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection;
                try {
                    urlConnection = (HttpURLConnection) new URL(afUrl).openConnection();
                    urlConnection.setRequestProperty("User-Agent", userAgent);
                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.setConnectTimeout(2 * 1000); // milliseconds
                    urlConnection.setReadTimeout(2 * 1000);
                    urlConnection.getContentLength();
                    urlConnection.disconnect();
                } catch (Exception e) {
                    DebugLog.debug(TAG, "report appsflyer error:", e);
                }
            }
        });
    }

    /**
     * A null or empty list sends nothing; each URL becomes its own queued report with its own
     * timestamp.
     */
    public void sendReports(List<String> reportUrls) {
        if (reportUrls != null && !reportUrls.isEmpty()) {
            for (String each : reportUrls) {
                sendThirdPartyReport(each);
            }
        }
    }
}
