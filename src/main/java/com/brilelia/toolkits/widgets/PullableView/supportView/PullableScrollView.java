/*
 * Tells a pull-to-refresh container whether the scroll view rests at its top or bottom, judged by
 * the scroll offset against the height of its single child.
 */
package com.brilelia.toolkits.widgets.PullableView.supportView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.brilelia.toolkits.widgets.PullableView.Pullable;

/**
 * 可上拉下拉的ScrollView
 */
public class PullableScrollView extends ScrollView implements Pullable {

    public PullableScrollView(Context context) {
        super(context);
    }

    public PullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only at the very top.
     */
    @Override
    public boolean canPullDown() {
        return getScrollY() <= 0;
    }

    /**
     * At the bottom, or always when the content is no taller than the view.
     */
    @Override
    public boolean canPullUp() {
        View child = getChildAt(0);
        // The scroll range is child height minus view height, e.g. 1200 - 800 = 400; a child
        // shorter than the view gives a negative bound that any scrollY meets.
        return child == null || getScrollY() >= child.getHeight() - getMeasuredHeight();
    }
}
