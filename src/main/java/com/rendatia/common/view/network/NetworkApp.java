/*
 * onCreate builds one Volley request queue and an ImageLoader backed by an in-memory LRU bitmap
 * cache. It publishes the loader through a static field, so views can reach it without a Context.
 */
package com.rendatia.common.view.network;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 网络图片应用基类
 * Sets up the shared Volley request queue and image loader in onCreate. Subclasses must call
 * super.onCreate() before anything uses getImageLoader().
 */
public class NetworkApp extends Application {

    private static ImageLoader imageLoader;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        requestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
    }

    @Override
    public void onTerminate() {
        if (requestQueue != null) {
            // Stops the queue's dispatchers; the null check covers the case where onCreate never
            // ran.
            requestQueue.stop();
        }
        super.onTerminate();
    }

    /**
     * @return the loader made in onCreate, or null before it ran
     */
    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Memory cache for decoded images, holding up to an eighth of the heap (counted in KB).
     */
    private static class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapLruCache() {
            // The cache limit is in KB: with a 64 MB heap, 67108864 / 1024 / 8 = 8192 KB.
            super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Counts in KB to match the limit: a 100x100 ARGB_8888 bitmap is 40000 bytes, which
            // integer division makes 39.
            return bitmap.getByteCount() / 1024;
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
