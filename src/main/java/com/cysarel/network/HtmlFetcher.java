/*
 * Downloads a URL's body as a UTF-8 string with a blocking GET and 5-second connect and read
 * timeouts. extractResources scans such HTML for absolute http(s) links to css, image, media and
 * script files and returns them without duplicates.
 */
package com.cysarel.network;

import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Http请求处理
 */
public class HtmlFetcher {

    private static final Pattern URL_PATTERN = Pattern.compile("(https?://[\\-0-9a-zA-Z/._]+\\.(css|png|jpg|mp4|mp3|js))");

    public static String fetch(@NonNull String def) {
        InputStream stream = null;
        try {
            URL url = new URL(def);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            stream = conn.getInputStream();
        } catch (IOException e) {
            DebugLog.debug("HtmlFetcher", e.getMessage());
        }

        // If opening the connection failed, stream is still null and readStream's exception is
        // caught here too, so any failure returns null, not an empty string.
        String result = null;
        try {
            byte[] bt = readStream(stream);
            result = new String(bt, "utf-8");
        } catch (Exception e) {
            DebugLog.debug("HtmlFetcher", e.getMessage());
        }
        return result;
    }

    private static byte[] readStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int length = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((length = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, length);
        }
        inputStream.close();
        return bos.toByteArray();
    }

    static Set<String> extractResources(String html) {
        if (html == null)
            return null;

        Set<String> urls = new HashSet<>();
        Matcher matcher = URL_PATTERN.matcher(html);
        while (matcher.find()) {
            // Group 0 is the whole URL. The HashSet drops repeats and does not keep page order.
            urls.add(matcher.group(0));
        }
        return urls;
    }
}
