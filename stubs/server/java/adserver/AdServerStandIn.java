package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad server (an ad service, not rebuilt): a small HTTP server on loopback. It answers the
 * ad request (POST /Api/AdTrack/index) with the ad that stubs/server/ads.json holds for the request's
 * magic_key and ad_type, or with code 1 and a msg when it has none; serves every other path from the files
 * under stubs/server/files (and target/stub-files, where the build puts the demo APK), scripts chunked with
 * no Content-Length as servers often send them; answers paths under /track/ with an empty 200; holds a
 * request to a path under /stall/ for a minute with no answer, as a stalled server does; and records every
 * request it gets. The JVM's proxy setting points the SDK's fixed hosts at it.
 */
public class AdServerStandIn {

    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private final JSONObject ads;
    private final File[] fileDirs;

    public AdServerStandIn(File baseDir) throws IOException, JSONException {
        ads = new JSONObject(new String(Files.readAllBytes(new File(baseDir, "stubs/server/ads.json").toPath()),
                StandardCharsets.UTF_8));
        fileDirs = new File[] { new File(baseDir, "stubs/server/files"), new File(baseDir, "target/stub-files") };
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the server and sends every plain HTTP connection of this JVM through it. */
    public static AdServerStandIn startAsProxy(File baseDir) throws IOException, JSONException {
        AdServerStandIn server = new AdServerStandIn(baseDir);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.server.getAddress().getPort()));
        return server;
    }

    public void stop() {
        server.stop(0);
    }

    /** Every request so far, as "METHOD http://host/path?query". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Waits up to timeoutMillis for a request whose line contains the fragment. */
    public synchronized boolean awaitRequest(String fragment, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (String request : requests) {
                if (request.contains(fragment)) {
                    return true;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String line = exchange.getRequestMethod() + " http://" + exchange.getRequestHeaders().getFirst("Host")
                + path + (query == null ? "" : "?" + query);
        byte[] body = readAll(exchange.getRequestBody());
        synchronized (this) {
            requests.add(line);
            notifyAll();
        }
        if (path.equals("/Api/AdTrack/index")) {
            try {
                send(exchange, 200, adFor(new JSONObject(new String(body, StandardCharsets.UTF_8))).toString()
                        .getBytes(StandardCharsets.UTF_8));
            } catch (JSONException e) {
                send(exchange, 400, new byte[0]);
            }
        } else if (path.startsWith("/track/")) {
            send(exchange, 200, new byte[0]);
        } else if (path.startsWith("/stall/")) {
            try {
                Thread.sleep(60_000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
        } else {
            for (File dir : fileDirs) {
                File file = new File(dir, path);
                if (file.isFile()) {
                    byte[] content = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, path.endsWith(".js") ? 0 : content.length);
                    exchange.getResponseBody().write(content);
                    exchange.close();
                    return;
                }
            }
            send(exchange, 404, new byte[0]);
        }
    }

    private JSONObject adFor(JSONObject request) throws JSONException {
        JSONObject ad = request.optJSONObject("ad");
        String magicKey = ad == null ? "" : ad.optString("magic_key");
        String adType = ad == null ? "" : ad.optString("ad_type");
        JSONObject byType = ads.optJSONObject(magicKey);
        if (byType == null || byType.optJSONObject(adType) == null) {
            return new JSONObject().put("code", 1).put("msg", "no ad of type " + adType + " for " + magicKey);
        }
        return byType.getJSONObject(adType);
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        return bos.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }
}
