// Stand-in for the com.lidroid.xutils library (image loading into views), written from this app's
// calls: new BitmapUtils(ctx), configDefaultLoadingImage / configDefaultLoadFailedImage(resId),
// display(view, url[, config]), clearCache([url]) and getBitmapFileFromDiskCache(url).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads an image from an http(s) URL or a local file path into a view: an ImageView gets it as its
 * image, any other view as its background.
 *
 * display() shows the default loading image (if configured) at once, then reads the image on a
 * background thread and sets it on the main thread. Downloads are kept in a disk cache directory
 * (one file per URL, see {@link #getBitmapFileFromDiskCache}) under the external cache dir when
 * storage is mounted, else under the internal one, and decoded bitmaps in a small memory
 * cache; a cached bitmap is shown at once. When the URL is empty or loading fails, the load-failed
 * image of the call's config, else the default one, is shown (nothing changes when neither is
 * set). When a view is given a new URL before an older load finishes, the older result is dropped.
 * Network access uses the JVM's default proxy settings.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    private static final String DISK_CACHE_DIR = "bitmap_cache";
    private static final int TIMEOUT_MS = 15000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BitmapUtils-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    /** Memory caches, one per disk cache directory. */
    private static final Map<String, LruCache<String, Bitmap>> MEMORY_CACHES =
            new HashMap<String, LruCache<String, Bitmap>>();

    /** The latest URL requested for each view; only touched on the main thread. */
    private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

    private final Context context;
    private int loadingImageRes;
    private int loadFailedImageRes;

    public BitmapUtils(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        this.context = context;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        this.loadingImageRes = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        this.loadFailedImageRes = resId;
        return this;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapDisplayConfig config) {
        if (container == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    display(container, uri, config);
                }
            });
            return;
        }
        if (uri == null || uri.trim().length() == 0) {
            PENDING.remove(container);
            showFailed(container, config);
            return;
        }
        final LruCache<String, Bitmap> memory = memoryCache();
        Bitmap cached = memory.get(uri);
        if (cached != null) {
            PENDING.remove(container);
            setBitmap(container, cached);
            return;
        }
        PENDING.put(container, uri);
        // Only the default loading image set through configDefaultLoadingImage is shown here; a
        // loading drawable in the call's BitmapDisplayConfig is never used, unlike xUtils, which
        // shows the config's loading drawable while the image loads.
        if (loadingImageRes != 0) {
            setDrawable(container, resourceDrawable(loadingImageRes));
        }
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = load(uri);
                } catch (Throwable t) {
                    Log.w(TAG, "cannot load " + uri + ": " + t);
                }
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!uri.equals(PENDING.get(container))) {
                            return;
                        }
                        PENDING.remove(container);
                        if (result != null) {
                            memory.put(uri, result);
                            setBitmap(container, result);
                        } else {
                            showFailed(container, config);
                        }
                    }
                });
            }
        });
    }

    /** Empties the memory cache and the disk cache directory. */
    public void clearCache() {
        memoryCache().evictAll();
        File[] files = diskCacheDir().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /** Drops one URL from the memory and disk caches, so the next display loads it again. */
    public void clearCache(String uri) {
        if (uri == null) {
            return;
        }
        memoryCache().remove(uri);
        new File(diskCacheDir(), cacheFileName(uri)).delete();
    }

    /**
     * The downloaded file of a URL shown earlier, or null if it is not in the disk cache. For a local
     * file path, that file if it exists.
     */
    public File getBitmapFileFromDiskCache(String uri) {
        if (uri == null || uri.length() == 0) {
            return null;
        }
        File local = localFile(uri);
        if (local != null) {
            return local.isFile() ? local : null;
        }
        File f = new File(diskCacheDir(), cacheFileName(uri));
        return f.isFile() ? f : null;
    }

    // ------------------------------------------------------------------ internals

    private Bitmap load(String uri) throws IOException {
        File local = localFile(uri);
        if (local != null) {
            return decode(local);
        }
        File cached = new File(diskCacheDir(), cacheFileName(uri));
        if (!cached.isFile()) {
            download(uri, cached);
        }
        Bitmap b = decode(cached);
        if (b == null) {
            // Not an image: do not keep the file.
            cached.delete();
        }
        return b;
    }

    private static File localFile(String uri) {
        String u = uri.trim();
        if (u.startsWith("file://")) {
            return new File(u.substring("file://".length()));
        }
        if (u.startsWith("/")) {
            return new File(u);
        }
        return null;
    }

    private static void download(String uri, File target) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtils.encodeIllegalChars(uri)).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setInstanceFollowRedirects(true);
        File tmp = new File(target.getPath() + ".tmp" + Thread.currentThread().getId());
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + uri);
            }
            InputStream in = conn.getInputStream();
            try {
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            if (!tmp.renameTo(target)) {
                target.delete();
                if (!tmp.renameTo(target)) {
                    throw new IOException("cannot write " + target);
                }
            }
        } finally {
            tmp.delete();
            conn.disconnect();
        }
    }

    private Bitmap decode(File file) {
        if (!file.isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The size limit here always comes from the screen (its larger side, at least 480 pixels);
        // xUtils also takes a maximum bitmap size from the BitmapDisplayConfig, which this stub
        // does not read.
        int max = Math.max(Math.max(dm.widthPixels, dm.heightPixels), 480);
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= max || bounds.outHeight / (sample * 2) >= max) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), opts);
    }

    private void showFailed(View container, BitmapDisplayConfig config) {
        Drawable d = null;
        if (config != null && config.getLoadFailedDrawable() != null) {
            d = copyOf(config.getLoadFailedDrawable());
        } else if (loadFailedImageRes != 0) {
            d = resourceDrawable(loadFailedImageRes);
        }
        if (d != null) {
            setDrawable(container, d);
        }
    }

    @SuppressWarnings("deprecation")
    private Drawable resourceDrawable(int resId) {
        try {
            return context.getResources().getDrawable(resId);
        } catch (Exception e) {
            Log.w(TAG, "no drawable " + resId + ": " + e);
            return null;
        }
    }

    /** A separate drawable per view, so two views never share bounds or state. */
    private static Drawable copyOf(Drawable d) {
        Drawable.ConstantState cs = d.getConstantState();
        return cs != null ? cs.newDrawable() : d;
    }

    private static void setBitmap(View container, Bitmap bitmap) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            container.setBackground(new BitmapDrawable(container.getResources(), bitmap));
        }
    }

    private static void setDrawable(View container, Drawable d) {
        if (d == null) {
            return;
        }
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(d);
        } else {
            container.setBackground(d);
        }
    }

    private File diskCacheDir() {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File base = null;
        try {
            base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? app.getExternalCacheDir() : null;
        } catch (Exception e) {
            base = null;
        }
        if (base == null) {
            base = app.getCacheDir();
        }
        File dir = new File(base, DISK_CACHE_DIR);
        dir.mkdirs();
        return dir;
    }

    private LruCache<String, Bitmap> memoryCache() {
        String key = diskCacheDir().getAbsolutePath();
        synchronized (MEMORY_CACHES) {
            LruCache<String, Bitmap> c = MEMORY_CACHES.get(key);
            if (c == null) {
                int size = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L * 1024 * 1024);
                c = new LruCache<String, Bitmap>(Math.max(size, 1024 * 1024)) {
                    @Override
                    protected int sizeOf(String k, Bitmap v) {
                        return Math.max(v.getByteCount(), 1);
                    }
                };
                MEMORY_CACHES.put(key, c);
            }
            return c;
        }
    }

    private static String cacheFileName(String uri) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(uri.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(uri.hashCode());
        }
    }
}
