// Stand-in for the com.lidroid.xutils library (per-call image display options), written from this
// app's calls: new BitmapDisplayConfig() and setLoadFailedDrawable(Drawable).
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

/** Options for one BitmapUtils.display call; null values fall back to the BitmapUtils defaults. */
public class BitmapDisplayConfig {
    private Drawable loadFailedDrawable;

    public BitmapDisplayConfig() {
    }

    public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
        this.loadFailedDrawable = loadFailedDrawable;
    }

    public Drawable getLoadFailedDrawable() {
        return loadFailedDrawable;
    }
}
