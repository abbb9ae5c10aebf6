// Stand-in for the shop's web API (www.shop.example microshop API, www.mall.example mall sign-up
// API, the hot-news feed) and for the outside services the app calls: the cloud form upload
// (v0.api.upyun.com) and its file host (<bucket>.b0.upaiyun.com), the push REST send
// (openapi.xg.qq.com), the map POI create (api.map.baidu.com), the short-link service
// (api.t.sina.com.cn), the APK download and images. A small working replacement built from the
// app's callers; JDK + Gson only.
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start with {@link #start(int)} and point the JVM's proxy at it (http.proxyHost=127.0.0.1,
 * http.proxyPort={@link #port()}): requests then arrive with absolute URIs and are routed by host,
 * path and act/op. Requests without a proxy (plain paths) are routed by path alone.
 *
 * <p>The JDK server takes only well-formed request lines: HttpUtils and BitmapUtils percent-encode
 * the URLs they send, and the app's other requests use plain ASCII URLs. Every query/form value is
 * decoded leniently.
 */
public class ShopServer {
    /** One recorded request. op is the API op (or the act when the op is empty); for the outside
     *  services it is a fixed name: upload, upload_file, push, poi_create, short_url,
     *  short_link, share_list/share_item (hot news), apk, image, page. */
    public static final class Request {
        public final String method, host, path, act, op;
        public final Map<String, String> params;

        Request(String method, String host, String path, String act, String op, Map<String, String> params) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.act = act;
            this.op = op;
            this.params = Collections.unmodifiableMap(params);
        }

        public String get(String key) {
            return params.get(key);
        }

        @Override
        public String toString() {
            return method + " " + host + path + " op=" + op + " " + params;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    private static final Pattern IMAGE = Pattern.compile("(?i).*\\.(jpg|jpeg|png|gif)(!.*)?$");
    private static final String SHORT_HOST = "api.t.sina.com.cn";

    private final ShopStore store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final List<Map<String, String>> pushes = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<Map<String, String>> pois = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
    private final Map<String, String> shortLinks = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    private ShopServer(int port) throws IOException {
        store = ShopStore.fromSeed();
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "shop-api");
                t.setDaemon(true);
                return t;
            }
        });
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(lo, port), 50);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.setExecutor(pool);
        http.start();
    }

    // ------------------------------------------------------------------ public API

    /** Starts the server on the port (0 = a free port). */
    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the shop API stand-in", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The data behind the API (tables, member rows, joinin steps, token expiry). */
    public ShopStore store() {
        return store;
    }

    /** The last SMS code get_phone_code issued for the phone, or null. */
    public String lastCode(String phone) {
        return store.lastCode(phone);
    }

    /** Sets what get_version answers (static: may be called before start). */
    public static void setVersion(int versionCode, String versionName, String updateLog) {
        ShopStore.setVersion(versionCode, versionName, updateLog);
    }

    public static void resetVersion() {
        ShopStore.resetVersion();
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    /** The last request with this op (or path), or null. */
    public Request last(String op) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                Request r = requests.get(i);
                if (op.equals(r.op) || op.equals(r.path)) return r;
            }
        }
        return null;
    }

    public void clearRequests() {
        requests.clear();
    }

    /** Each push send (openapi.xg.qq.com/v2/push/single_account): its form fields. */
    public List<Map<String, String>> pushes() {
        synchronized (pushes) {
            return new ArrayList<Map<String, String>>(pushes);
        }
    }

    /** Each map POI create: its form fields. */
    public List<Map<String, String>> pois() {
        synchronized (pois) {
            return new ArrayList<Map<String, String>>(pois);
        }
    }

    /** Bytes stored by a cloud upload, by "/bucket/path" or by the file host URL; null if none. */
    public byte[] uploaded(String pathOrUrl) {
        Matcher m = Pattern.compile("https?://([^./]+)\\.b0\\.upaiyun\\.com(/[^!?]*).*").matcher(pathOrUrl);
        return files.get(m.matches() ? "/" + m.group(1) + m.group(2) : pathOrUrl);
    }

    public static void main(String[] args) throws Exception {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("shop API stand-in on 127.0.0.1:" + s.port()
                + " (use it as the HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ routing

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
            String path = decode(uri.getRawPath() == null ? "/" : uri.getRawPath(), false);
            String method = ex.getRequestMethod().toUpperCase();
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseQuery(uri.getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            Map<String, byte[]> parts = new HashMap<String, byte[]>();
            if (type.startsWith("multipart/form-data")) parseMultipart(body, type, params, parts);
            else if (body.length > 0) parseQuery(new String(body, StandardCharsets.ISO_8859_1), params);
            route(ex, method, host, path, params, parts);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String host, String path, Map<String, String> p,
                       Map<String, byte[]> parts) throws IOException {
        String act = p.get("act") == null ? "" : p.get("act");
        String op = p.get("op") == null ? "" : p.get("op");
        if (path.endsWith("/microshop/index.php") && "api".equals(act)) {
            record(method, host, path, act, op, p);
            json(ex, store.api(op, without(p, "act", "op")));
        } else if (path.endsWith("/api/index.php") && !host.startsWith("www.shop.")) {
            record(method, host, path, act, op.isEmpty() ? act : op, p);
            json(ex, store.mall(act, op, without(p, "act", "op")));
        } else if (path.endsWith("/dproot/task/wxlist/api.php")) {
            record(method, host, path, act, act, p);
            json(ex, store.news(act, p));
        } else if (host.equals("v0.api.upyun.com") && "POST".equals(method)) {
            record(method, host, path, "", "upload", p);
            upload(ex, path, p, parts);
        } else if (host.endsWith(".b0.upaiyun.com")) {
            record(method, host, path, "", "upload_file", p);
            // A '!' thumbnail suffix is cut off, and the stored original bytes are returned as
            // they are. Upyun's file host would serve the processed version named after the '!'.
            byte[] b = files.get("/" + host.substring(0, host.indexOf('.')) + path.replaceAll("!.*$", ""));
            if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, contentType(path), b);
        } else if (host.equals("openapi.xg.qq.com") && path.startsWith("/v2/push/single_account")) {
            record(method, host, path, "", "push", p);
            push(ex, p);
        } else if (host.equals("api.map.baidu.com") && path.startsWith("/geodata/v3/poi/create")) {
            record(method, host, path, "", "poi_create", p);
            poi(ex, p);
        } else if (host.equals(SHORT_HOST) && path.startsWith("/short_url/shorten")) {
            record(method, host, path, "", "short_url", p);
            shorten(ex, p);
        } else if (host.equals(SHORT_HOST) && path.startsWith("/s/")) {
            record(method, host, path, "", "short_link", p);
            String target = shortLinks.get(path.substring(3));
            if (target == null) {
                send(ex, 404, "text/plain", "no such link".getBytes(StandardCharsets.UTF_8));
            } else {
                ex.getResponseHeaders().set("Location", target);
                send(ex, 302, "text/plain", target.getBytes(StandardCharsets.UTF_8));
            }
        } else if ("app_verson".equals(act) || path.endsWith(".apk")) {
            record(method, host, path, act, "apk", p);
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=microshop.apk");
            // Every APK request gets the same generated bytes from apk(), not an installable
            // package.
            send(ex, 200, "application/vnd.android.package-archive", apk());
        } else if (IMAGE.matcher(path).matches()) {
            record(method, host, path, "", "image", p);
            // Every image path gets the same fixed PNG bytes, whatever image was asked for, where
            // a real image host returns the stored picture.
            send(ex, 200, "image/png", PNG);
        } else {
            record(method, host, path, act, "page", p);
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + host + "</title></head><body>"
                    + "<div id=\"shop-footer\"></div><p>" + host + path + "</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void record(String method, String host, String path, String act, String op, Map<String, String> p) {
        requests.add(new Request(method, host, path, act, op, new LinkedHashMap<String, String>(p)));
    }

    private static Map<String, String> without(Map<String, String> p, String... keys) {
        Map<String, String> out = new LinkedHashMap<String, String>(p);
        for (String k : keys) out.remove(k);
        return out;
    }

    // ------------------------------------------------------------------ outside services

    /** Cloud form upload: policy = Base64 JSON {bucket, expiration, save-key}; the file is stored at save-key
     *  (the app always sends a literal key, so placeholders are not filled in). */
    private void upload(HttpExchange ex, String path, Map<String, String> p, Map<String, byte[]> parts) throws IOException {
        String bucket = path.replaceAll("^/+", "").replaceAll("/.*$", "");
        Map<String, Object> policy;
        try {
            policy = GSON.fromJson(new String(Base64.getMimeDecoder().decode(String.valueOf(p.get("policy"))),
                    StandardCharsets.UTF_8), LinkedHashMap.class);
        } catch (RuntimeException e) {
            policy = null;
        }
        byte[] file = parts.get("file");
        // Only the presence of a signature is checked here. Upyun's form API also recomputes the
        // signature from the policy and the form secret, and it refuses a mismatch.
        String err = policy == null ? "need policy" : p.get("signature") == null ? "need signature"
                : file == null ? "need file" : !bucket.equals(String.valueOf(policy.get("bucket"))) ? "bucket not match"
                : policy.get("save-key") == null ? "need save-key" : null;
        long expiration = policy == null ? 0 : ShopStore.lng(String.valueOf(policy.get("expiration")));
        // Checked only for a real-looking epoch: a client on a test's fake clock may sign with a tiny one.
        if (err == null && expiration > 1000000000L && expiration < ShopStore.now()) err = "policy expired";
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        if (err != null) {
            r.put("code", 400);
            r.put("message", err);
            send(ex, 400, "application/json", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String key = String.valueOf(policy.get("save-key"));
        if (!key.startsWith("/")) key = "/" + key;
        files.put("/" + bucket + key, file);
        r.put("code", 200);
        r.put("message", "ok");
        r.put("url", key);
        r.put("time", ShopStore.now());
        json(ex, r);
    }

    private void push(HttpExchange ex, Map<String, String> p) throws IOException {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        String missing = null;
        // Each field is only checked for presence. The sign is never verified against a secret,
        // unlike the XG push REST API, which rejects a wrong sign.
        for (String k : new String[]{"access_id", "timestamp", "account", "message_type", "message", "sign"}) {
            if (p.get(k) == null || p.get(k).isEmpty()) missing = k;
        }
        pushes.add(new LinkedHashMap<String, String>(p));
        if (missing != null) {
            r.put("ret_code", -1);
            r.put("err_msg", "missing parameter " + missing);
        } else if (store.member(p.get("account")) == null) {
            r.put("ret_code", -1);
            r.put("err_msg", "account not registered");
        } else {
            r.put("ret_code", 0);
        }
        json(ex, r);
    }

    private void poi(HttpExchange ex, Map<String, String> p) throws IOException {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        // Only latitude and longitude are required here. Baidu's geodata poi/create also needs ak,
        // geotable_id and coord_type, and this stub ignores them.
        if (p.get("latitude") == null || p.get("longitude") == null) {
            r.put("status", 2);
            r.put("message", "latitude and longitude are required");
        } else {
            synchronized (pois) {
                pois.add(new LinkedHashMap<String, String>(p));
                r.put("status", 0);
                r.put("id", 1000 + pois.size());
                r.put("message", "成功");
            }
        }
        json(ex, r);
    }

    /** Answers [{url_short, url_long, type}]; the short link redirects to the long URL. */
    private void shorten(HttpExchange ex, Map<String, String> p) throws IOException {
        // No source (app key) or access token is required, unlike Sina's short_url/shorten, which
        // refuses a call without one.
        String url = p.get("url_long");
        if (url == null || !url.matches("(?i)https?://.+")) {
            Map<String, Object> e = new LinkedHashMap<String, Object>();
            e.put("error_code", 400);
            e.put("error", "url_long is not a valid url");
            send(ex, 400, "application/json", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String code = null;
        synchronized (shortLinks) {
            for (Map.Entry<String, String> e : shortLinks.entrySet()) if (e.getValue().equals(url)) code = e.getKey();
            if (code == null) {
                code = Long.toString(0x5000000L + shortLinks.size() * 7919L, 36);
                shortLinks.put(code, url);
            }
        }
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("url_short", "http://" + SHORT_HOST + "/s/" + code);
        r.put("url_long", url);
        r.put("type", 0);
        send(ex, 200, "application/json", GSON.toJson(Collections.singletonList(r)).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] apk() {
        byte[] b = new byte[4096];
        byte[] head = {'P', 'K', 3, 4};
        System.arraycopy(head, 0, b, 0, head.length);
        for (int i = head.length; i < b.length; i++) b[i] = (byte) (i * 31);
        return b;
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        return p.contains(".png") ? "image/png" : p.contains(".gif") ? "image/gif" : p.contains(".jp") ? "image/jpeg"
                : "application/octet-stream";
    }

    // ------------------------------------------------------------------ HTTP helpers

    private static void json(HttpExchange ex, Object reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** a=1&b=x: later keys win; values decoded leniently (see {@link #decode}). */
    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq), true);
            if (!k.isEmpty()) into.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1), true));
        }
    }

    /**
     * Lenient URL decoding: %XX escapes become bytes, '+' a space (in queries), a stray '%' stays,
     * and chars that are already text (raw Chinese read as UTF-8 or ISO-8859-1 bytes) are kept.
     */
    static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                b.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (c == '+' && plusIsSpace) {
                b.write(' ');
            } else if (c < 0x100) {
                b.write(c);
            } else {
                byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                b.write(u, 0, u.length);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    /** multipart/form-data: text fields go to params (UTF-8), file parts to parts (and their file name to params). */
    private static void parseMultipart(byte[] body, String type, Map<String, String> params, Map<String, byte[]> parts) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String sep = "--" + bm.group(1);
        int at = all.indexOf(sep);
        while (at >= 0) {
            int start = at + sep.length();
            if (all.startsWith("--", start)) break;
            int next = all.indexOf(sep, start);
            if (next < 0) break;
            String part = all.substring(start, next).replaceFirst("^\r?\n", "").replaceFirst("\r?\n$", "");
            int headEnd = part.indexOf("\r\n\r\n");
            int skip = 4;
            if (headEnd < 0) {
                headEnd = part.indexOf("\n\n");
                skip = 2;
            }
            if (headEnd >= 0) {
                String head = part.substring(0, headEnd);
                byte[] content = part.substring(headEnd + skip).getBytes(StandardCharsets.ISO_8859_1);
                Matcher name = Pattern.compile("(?i)name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
                if (name.find()) {
                    String n = new String(name.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    if (file.find()) {
                        parts.put(n, content);
                        params.put(n, new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    } else {
                        params.put(n, new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            at = next;
        }
    }
}
