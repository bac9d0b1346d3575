package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad server (an ad service, not rebuilt): a small HTTP server on loopback. It answers the
 * ad request (POST /Api/AdTrack/index) with the ad that stubs/server/ads.json holds for the request's
 * magic_key and ad_type, or with code 1 and a msg when it has none; serves every other path from the files
 * under stubs/server/files (and target/stub-files, where the build puts the demo APK), scripts chunked with
 * no Content-Length as servers often send them; answers paths under /track/ with an empty 200; holds a
 * request to a path under /stall/ for a minute with no answer, as a stalled server does; and records every
 * request it gets. The JVM's proxy setting points the SDK's fixed hosts at it. HTTPS comes through a CONNECT
 * tunnel, as through a proxy, to a TLS side whose certificate (made by keytool in target/stub-files) names
 * those hosts and which the JVM is set to trust.
 */
public class AdServerStandIn {

    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ServerSocket tunnel;
    private final SSLContext tls;
    private final List<String> requests = new ArrayList<>();
    private final JSONObject ads;
    private final File[] fileDirs;

    public AdServerStandIn(File baseDir) throws Exception {
        ads = new JSONObject(new String(Files.readAllBytes(new File(baseDir, "stubs/server/ads.json").toPath()),
                StandardCharsets.UTF_8));
        fileDirs = new File[] { new File(baseDir, "stubs/server/files"), new File(baseDir, "target/stub-files") };
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        tls = tlsContext(new File(baseDir, "target/stub-files/stand-in.p12"));
        tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        tlsServer.createContext("/", this::handle);
        tlsServer.setExecutor(Executors.newCachedThreadPool());
        tlsServer.start();
        tunnel = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        daemon(this::acceptTunnels);
    }

    /** Starts the server and sends every HTTP and HTTPS connection of this JVM through it. */
    public static AdServerStandIn startAsProxy(File baseDir) throws Exception {
        AdServerStandIn server = new AdServerStandIn(baseDir);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.tunnel.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(server.tls.getSocketFactory());
        return server;
    }

    public void stop() throws IOException {
        server.stop(0);
        tlsServer.stop(0);
        tunnel.close();
    }

    /** A key pair for the fixed hosts, made once, used by the TLS side and trusted by this JVM's clients. */
    private static SSLContext tlsContext(File store) throws Exception {
        char[] password = "stand-in".toCharArray();
        if (!store.isFile()) {
            store.getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "stand-in", "-alias", "stand-in",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=ad server stand-in",
                    "-ext", "SAN=dns:api.adserver.example,dns:api.ad-service.example,dns:api.sample.example")
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make " + store);
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("stand-in", keys.getCertificate("stand-in"));
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return context;
    }

    /** Answers each CONNECT with 200 and then relays its bytes to and from the TLS side, as a proxy does. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                int ends = 0;
                for (int b; ends < 4 && (b = in.read()) != -1; ) {
                    ends = b == "\r\n\r\n".charAt(ends) ? ends + 1 : b == '\r' ? 1 : 0;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket upstream = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort());
                relay(in, upstream);
                relay(upstream.getInputStream(), client);
            } catch (IOException e) {
                // the tunnel was closed, or one connection failed
            }
        }
    }

    private static void relay(InputStream from, Socket to) {
        daemon(() -> {
            try (Socket target = to) {
                from.transferTo(target.getOutputStream());
            } catch (IOException e) {
                // the other side closed
            }
        });
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    /** Every request so far, as "METHOD http://host/path?query" (or https://). */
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
        String line = exchange.getRequestMethod() + (exchange instanceof HttpsExchange ? " https://" : " http://")
                + exchange.getRequestHeaders().getFirst("Host")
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
