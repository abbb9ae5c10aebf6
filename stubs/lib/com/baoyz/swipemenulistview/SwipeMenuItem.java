// Stand-in for one button of a swipe-menu list row's menu (icon, width, background).
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {
    private int iconRes;
    private int width;
    private int backgroundRes;

    public SwipeMenuItem(Context context) {
    }

    /** Drawable resource id of the icon. */
    public void setIcon(int resId) {
        this.iconRes = resId;
    }

    public int getIcon() {
        return iconRes;
    }

    /** Width in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    /** Drawable or colour resource id of the background; 0 leaves the row showing through. */
    public void setBackground(int resId) {
        this.backgroundRes = resId;
    }

    public int getBackground() {
        return backgroundRes;
    }
}
