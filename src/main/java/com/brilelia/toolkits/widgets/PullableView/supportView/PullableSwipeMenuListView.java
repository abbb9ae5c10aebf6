/*
 * A swipe-menu list view that tells a pull-to-refresh container whether it may be pulled: down
 * when empty or scrolled to the very top, up when empty or when the last item's bottom is fully
 * within the view.
 */
package com.brilelia.toolkits.widgets.PullableView.supportView;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.brilelia.toolkits.widgets.PullableView.Pullable;

/**
 * 可上拉下拉控件
 */

public class PullableSwipeMenuListView extends SwipeMenuListView implements Pullable {

    public PullableSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PullableSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableSwipeMenuListView(Context context) {
        super(context);
    }


    @Override
    public boolean canPullDown() {
        // getChildAt(0) is null while items exist but none are laid out; the resulting exception,
        // like any other, is reported as not pullable.
        try {
            if (getCount() == 0) {
                // 没有item的时候也可以下拉刷新
                return true;
            } else if (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0) {
                // 滑到listview的顶部了
                return true;
            } else
                return false;

        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean canPullUp() {
        // The last item's child index is its adapter position minus the first visible position,
        // e.g. positions 10 to 14 give child 4; its bottom must lie at or above the measured
        // height.
        if (getCount() == 0) {
            // 没有item的时候也可以上拉加载
            return true;
        } else if (getLastVisiblePosition() == (getCount() - 1)) {
            // 最后一项滑到底部
            if (getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null
                    && getChildAt(
                    getLastVisiblePosition() - getFirstVisiblePosition())
                    .getBottom() <= getMeasuredHeight())
                return true;
        }
        // Reached when the last item is not visible or is cut off at the bottom.
        return false;
    }

}
