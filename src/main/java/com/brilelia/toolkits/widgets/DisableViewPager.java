/*
 * Subclasses ViewPager with one flag; when it is false, both ways a swipe can reach the pager are
 * turned off.
 */
package com.brilelia.toolkits.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止滑动的ViewPager
 * When paging is disabled, swipes are neither intercepted nor handled, so pages change only
 * through setCurrentItem (e.g. a tab strip). Children still get their touches.
 */
public class DisableViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public DisableViewPager(Context context) {
        super(context);
    }

    public DisableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When paging is disabled, the super call is skipped, so ViewPager never starts tracking
        // the gesture.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while disabled leaves the event unhandled here, so it goes back to the
        // parent.
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
