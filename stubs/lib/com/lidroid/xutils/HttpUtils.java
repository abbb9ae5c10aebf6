// Stand-in for the com.lidroid.xutils library (HTTP client),
// written from this app's calls: new HttpUtils(), configCurrentHttpCacheExpiry(ms),
// send(method, url[, params], callback) and download(url, targetPath, callback).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs HTTP requests on background threads with {@link HttpURLConnection} (so the JVM's default
 * proxy settings apply).
 *
 * <ul>
 * <li>callback.onStart() runs on the calling thread before the request starts; onLoading,
 * onSuccess and onFailure run on the main thread.</li>
 * <li>URLs may be raw: characters that are not allowed in a URL (spaces, non-ASCII text, quotes,
 * ...) are percent-encoded as UTF-8 before connecting; existing %xx escapes are kept.</li>
 * <li>POST sends the RequestParams body pairs as an application/x-www-form-urlencoded UTF-8
 * body.</li>
 * <li>A status outside 200-299 or an I/O error calls onFailure(error, msg) with msg equal to
 * error.getMessage() (never null).</li>
 * <li>onLoading(total, current, false) is called while the response is read, only when its size
 * is known.</li>
 * </ul>
 */
public class HttpUtils {
    private static final int TIMEOUT_MS = 15000;
    private static final long PROGRESS_INTERVAL_MS = 100;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    public HttpUtils() {
    }

    /**
     * Kept for the callers; responses are not cached, every request goes to the network.
     */
    public HttpUtils configCurrentHttpCacheExpiry(long expiryMillis) {
        // The argument is ignored here. The library uses this expiry for its in-memory cache of
        // GET responses.
        return this;
    }

    /**
     * Returns nothing here, and the callback is fixed to String. The library's send is generic in
     * the callback's result type and returns an HttpHandler that can cancel the request.
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        if (callBack != null) {
            callBack.onStart();
        }
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    conn.setRequestMethod(method.name());
                    if (method == HttpRequest.HttpMethod.POST) {
                        byte[] body = formBody(params);
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        conn.setFixedLengthStreamingMode(body.length);
                        OutputStream out = conn.getOutputStream();
                        try {
                            out.write(body);
                        } finally {
                            out.close();
                        }
                    }
                    checkStatus(conn);
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    copy(conn, buffer, callBack, main);
                    String text = new String(buffer.toByteArray(), charsetOf(conn.getContentType()));
                    postSuccess(main, callBack, new ResponseInfo<String>(text));
                } catch (Throwable t) {
                    postFailure(main, callBack, t);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * GETs url into the file target (parent directories are created, an existing file is replaced).
     * On failure the partial file is removed.
     */
    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        // Returns nothing here and offers no resume or rename options. The library's download
        // returns an HttpHandler and has overloads that take those options.
        if (callBack != null) {
            callBack.onStart();
        }
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                File file = new File(target);
                boolean opened = false;
                try {
                    conn = open(url);
                    conn.setRequestMethod("GET");
                    checkStatus(conn);
                    File parent = file.getAbsoluteFile().getParentFile();
                    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("cannot create directory " + parent);
                    }
                    OutputStream out = new FileOutputStream(file);
                    opened = true;
                    try {
                        copy(conn, out, callBack, main);
                    } finally {
                        out.close();
                    }
                    postSuccess(main, callBack, new ResponseInfo<File>(file));
                } catch (Throwable t) {
                    if (opened) {
                        file.delete();
                    }
                    postFailure(main, callBack, t);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    // ------------------------------------------------------------------ internals

    private static HttpURLConnection open(String url) throws IOException {
        if (url == null) {
            throw new IOException("url is null");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(encodeIllegalChars(url)).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(true);
        return conn;
    }

    private static void checkStatus(HttpURLConnection conn) throws IOException, HttpException {
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            String reason = conn.getResponseMessage();
            InputStream err = conn.getErrorStream();
            if (err != null) {
                err.close();
            }
            throw new HttpException(code + (reason != null ? " " + reason : ""));
        }
    }

    private static <T> void copy(HttpURLConnection conn, OutputStream out, final RequestCallBack<T> callBack,
                                 Handler main) throws IOException {
        final long total = conn.getContentLength();
        InputStream in = conn.getInputStream();
        try {
            byte[] buf = new byte[8192];
            long current = 0;
            long lastReport = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (callBack != null && total > 0 && (now - lastReport >= PROGRESS_INTERVAL_MS || current >= total)) {
                    lastReport = now;
                    final long done = current;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onLoading(total, done, false);
                        }
                    });
                }
            }
        } finally {
            in.close();
        }
    }

    private static <T> void postSuccess(Handler main, final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
        if (callBack == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private static <T> void postFailure(Handler main, final RequestCallBack<T> callBack, Throwable t) {
        if (callBack == null) {
            return;
        }
        final HttpException error;
        if (t instanceof HttpException) {
            error = (HttpException) t;
        } else {
            String m = t.getMessage() != null ? t.getMessage() : t.toString();
            error = new HttpException(m, t);
        }
        final String msg = error.getMessage() != null ? error.getMessage() : error.toString();
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private static byte[] formBody(RequestParams params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (String[] p : params.getBodyParams()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p[0] == null ? "" : p[0], "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
            }
        }
        return sb.toString().getBytes("UTF-8");
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase(Locale.US).startsWith("charset=")) {
                    String name = p.substring("charset=".length()).trim().replace("\"", "");
                    try {
                        return Charset.forName(name);
                    } catch (Exception e) {
                        break;
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }

    /**
     * Percent-encodes (as UTF-8) every character that may not appear in a URL: controls, space,
     * non-ASCII characters and " < > \ ^ ` { | }. A '%' that does not start a %xx escape becomes
     * %25. Everything else, including existing escapes, is kept. Leading and trailing blanks are
     * removed first.
     */
    static String encodeIllegalChars(String url) {
        String s = url.trim();
        StringBuilder sb = new StringBuilder(s.length() + 16);
        int i = 0;
        while (i < s.length()) {
            int cp = s.codePointAt(i);
            int len = Character.charCount(cp);
            if (cp == '%') {
                if (i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                    sb.append('%');
                } else {
                    sb.append("%25");
                }
            } else if (cp > 0x20 && cp < 0x7f && "\"<>\\^`{|}".indexOf(cp) < 0) {
                sb.append((char) cp);
            } else {
                byte[] bytes = new String(Character.toChars(cp)).getBytes(Charset.forName("UTF-8"));
                for (byte b : bytes) {
                    sb.append('%');
                    sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)));
                    sb.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
                }
            }
            i += len;
        }
        return sb.toString();
    }

    private static boolean isHex(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }
}
