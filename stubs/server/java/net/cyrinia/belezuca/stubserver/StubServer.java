/*
 * Stub of the app's backend (the real server can't be had): a small working replacement that
 * listens on 127.0.0.1 only (or the loopback address -Dstubserver.address names). HTTPS (port 443) answers the app's own host, the payment processor's
 * card-hash host (which always refuses) and the geocoding host (answered from the seed's store
 * addresses); plain HTTP (port 80) answers the beacon host. Host names reach it through the hosts
 * file stubs/server/hosts given to the JVM as -Djdk.net.hosts.file. State lives in Backend.
 */
package net.cyrinia.belezuca.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    public static final String APP_HOST = "prd.belezuca.example";
    public static final String BEACON_HOST = "beacon-server.example";
    public static final String CARD_HASH_HOST = "api.pagar.me";
    public static final String GEOCODING_HOST = "maps.googleapis.com";

    private static final String LISTENING = "stubserver.listening";
    private static StubServer instance;

    private final Backend backend;
    private final HttpsServer httpsServer;
    private final HttpServer httpServer;
    private final ExecutorService executor;
    private final Runnable closer = new Runnable() {
        @Override
        public void run() {
            httpsServer.stop(0);
            httpServer.stop(0);
            executor.shutdownNow();
        }
    };

    private StubServer(Backend backend) throws Exception {
        this.backend = backend;
        InetAddress loopback = InetAddress.getByName(System.getProperty("stubserver.address", "127.0.0.1"));
        int httpsPort = 443;
        int httpPort = 80;
        executor = Executors.newFixedThreadPool(4);

        httpsServer = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        httpsServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange, true);
            }
        });
        httpsServer.setExecutor(executor);

        httpServer = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange, false);
            }
        });
        httpServer.setExecutor(executor);

        httpsServer.start();
        httpServer.start();
    }

    /**
     * Starts the server once, with the seed file of system property stubserver.seed. Robolectric
     * loads this class once per sandbox (tests of another graphics mode or config get their own
     * copy), so the copy that listens keeps its closer under a JVM-wide system property; another
     * copy closes it to take over the ports, keeping its own state.
     */
    public static synchronized StubServer start() {
        Object listening = System.getProperties().get(LISTENING);
        if (instance != null && listening == instance.closer) return instance;
        if (listening instanceof Runnable) ((Runnable) listening).run();
        try {
            instance = new StubServer(instance != null ? instance.backend : new Backend(Backend.loadSeed(seedFile())));
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
        System.getProperties().put(LISTENING, instance.closer);
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            System.getProperties().remove(LISTENING, instance.closer);
            instance.closer.run();
            instance = null;
        }
    }

    /** The server's state, for tests: balances, transactions, orders, outboxes. */
    public Backend backend() {
        return backend;
    }

    public static Backend state() {
        return start().backend;
    }

    private static File seedFile() {
        String path = System.getProperty("stubserver.seed");
        if (path != null) return new File(path);
        File f = new File("stubs/server/seed.json");
        if (!f.exists()) f = new File(System.getProperty("user.dir"), "../stubs/server/seed.json");
        return f;
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stubserver.keystore");
        if (path == null) throw new IllegalStateException("system property stubserver.keystore is not set");
        char[] password = System.getProperty("stubserver.keystore.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(path);
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void serve(HttpExchange exchange, boolean secure) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) host = "";
            int colon = host.indexOf(':');
            if (colon >= 0) host = host.substring(0, colon);
            Request request = readRequest(exchange);
            if (secure && CARD_HASH_HOST.equalsIgnoreCase(host)) {
                // The payment processor refuses every card-hash key request: no card is charged.
                send(exchange, 401, "application/json", backend.cardHashKey(request));
            } else if (secure && GEOCODING_HOST.equalsIgnoreCase(host)) {
                send(exchange, 200, "application/json", backend.geocode(request.params.get("latlng")));
            } else if (!secure && BEACON_HOST.equalsIgnoreCase(host)) {
                answer(exchange, backend.beacon(request));
            } else if (secure && request.path.startsWith("/media/")) {
                byte[] data = backend.media(request.path);
                if (data == null) send(exchange, 404, "text/plain", "not found");
                else sendBytes(exchange, 200, data.length > 0 && data[0] == (byte) 0x89 ? "image/png" : "image/jpeg", data);
            } else if (secure && (APP_HOST.equalsIgnoreCase(host) || host.equals("127.0.0.1") || host.equals("localhost"))) {
                answer(exchange, backend.handle(request));
            } else {
                send(exchange, 404, "text/plain", "unknown host " + host);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void answer(HttpExchange exchange, JsonObject body) throws IOException {
        if (body == null) send(exchange, 404, "text/plain", "not found");
        else send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(body));
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        sendBytes(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    /** Query string, url-encoded form or multipart form, with the bearer token of the header. */
    private static Request readRequest(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getRawPath();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) r.token = auth.substring(7).trim();
        parseForm(exchange.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type, r);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** A path segment: "+" stays a plus sign there. */
    static String decodePath(String s) {
        return decode(s.replace("+", "%2B"));
    }

    /** Splits a multipart body on its boundary; text parts become params, the file part bytes. */
    private static void parseMultipart(byte[] body, String contentType, Request r) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.startsWith("boundary=")) boundary = piece.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) break;
            int next = text.indexOf(delimiter, start);
            if (next < 0) break;
            String part = text.substring(start, next);
            if (part.startsWith("\r\n")) part = part.substring(2);
            if (part.endsWith("\r\n")) part = part.substring(0, part.length() - 2);
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd >= 0) {
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4);
                String name = headerValue(headers, "name");
                String fileName = headerValue(headers, "filename");
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (fileName != null) {
                    r.file = bytes;
                    r.fileName = fileName;
                    r.fileField = name;
                } else if (name != null) {
                    r.params.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String lower = headers.toLowerCase();
        int i = lower.indexOf("; " + key + "=\"");
        if (i < 0) i = lower.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int start = headers.indexOf('"', i) + 1;
        int end = headers.indexOf('"', start);
        return end < 0 ? null : headers.substring(start, end);
    }

    /** One request as the backend sees it. */
    public static class Request {
        public String method;
        public String path;
        public String token;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public byte[] file;
        public String fileName;
        public String fileField;
        /** Filled by the dispatcher: device id and the path's wildcard captures. */
        public String device;
        public List<String> args;
    }
}
