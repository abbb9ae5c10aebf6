/*
 * Adapts the pinned-header group list to the Pullable contract, so a pull-to-refresh container can
 * ask whether the list rests at its top or bottom edge before it starts a pull.
 */
package com.brilelia.toolkits.widgets.PullableView.supportView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brilelia.toolkits.widgets.PullableView.Pullable;
import com.brilelia.ui.IphoneTreeView;

/**
 * 可上拉下拉的分组列表
 */
public class PullableIphoneTreeView extends IphoneTreeView implements Pullable {

    public PullableIphoneTreeView(Context context) {
        super(context);
    }

    public PullableIphoneTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableIphoneTreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * An empty list can always be pulled down; otherwise the first row must show in full.
     */
    @Override
    public boolean canPullDown() {
        if (getCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        // getChildAt counts from the first visible row, so child 0 is the top row; a top of 0 or
        // more means no part of it is scrolled above the list.
        return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
    }

    /**
     * An empty list can always be pulled up; otherwise the last row must show in full.
     */
    @Override
    public boolean canPullUp() {
        if (getCount() == 0) {
            return true;
        }
        if (getLastVisiblePosition() != getCount() - 1) {
            return false;
        }
        // Turns the adapter position of the last visible row into a child index, e.g. rows 7 to 12
        // visible gives child 5.
        View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
        return last != null && last.getBottom() <= getMeasuredHeight();
    }
}
