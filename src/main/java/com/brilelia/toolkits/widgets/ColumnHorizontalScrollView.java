/*
 * A horizontally scrolling tab strip that shows or hides a left and a right shade image to hint
 * that more tabs lie off screen, and colours the selected tab's label. setParam must run before
 * any scroll or shade call, because both read the host activity, screen width, content layout,
 * shades and two sibling views it stores. onScrollChanged and shade_ShowOrHide both pick the shade
 * visibility, each from its own width test. onSelected recolours each tab's tv_tab label, scrolls
 * toward the chosen tab and then notifies the optional CallBack.
 */
package com.brilelia.toolkits.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.R;

/**
 * 横向TabHost
 */

public class ColumnHorizontalScrollView extends HorizontalScrollView {

    private Activity activity;
    /**
     * HorizontalScrollView中的布局
     */
    private LinearLayout ll_content;
    /**
     * 左右阴影图片
     */
    private ImageView leftImage;
    private ImageView rightImage;
    /**
     * 屏幕的宽度
     */
    private int mScreenWitdh = 0;

    /**
     * Default label colours for the selected and unselected tabs, applied only in onSelected.
     */
    private int tabViewColorSelected = Color.rgb(253, 76, 78);
    private int tabViewColorNormal = Color.rgb(102, 102, 102);

    private View ll_more;
    private View rl_column;
    /**
     * Changed only by onSelected; 0 until a tab is selected.
     */
    private int selectedIndex = 0;
    private CallBack callBack = null;

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 滑动时的处理
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // shade_ShowOrHide sets the shades first; the checks below run afterwards and decide the
        // final visibility.
        shade_ShowOrHide();

        if (activity.isFinishing()) return;
        if (ll_content == null || leftImage == null || rightImage == null || ll_more == null || rl_column == null) {
            return;
        }

        // When the content is no wider than the screen there is nothing to scroll, so neither
        // shade is shown.
        if (ll_content.getWidth() <= mScreenWitdh) {
            leftImage.setVisibility(GONE);
            rightImage.setVisibility(GONE);
        } else if (l == 0) {
            leftImage.setVisibility(GONE);
            rightImage.setVisibility(VISIBLE);
        }// 滑到最右端时，右阴影隐藏
        else if ((ll_content.getWidth() - l + ll_more.getWidth() + rl_column.getLeft()) == mScreenWitdh) {
            {
                // Right-end test: content width minus scroll offset plus the more view's width
                // plus the column view's left edge equals the screen width, e.g. content 1500,
                // more 100, column left 0, screen 1080 gives l = 520.
                leftImage.setVisibility(VISIBLE);
                rightImage.setVisibility(GONE);
            }
        } else {
            leftImage.setVisibility(VISIBLE);
            rightImage.setVisibility(VISIBLE);
        }
    }


    public void setParam(Activity host, int widthPixels, LinearLayout content, ImageView leftShade,
                         ImageView rightShade, View more, View column) {
        activity = host;
        mScreenWitdh = widthPixels;
        ll_content = content;
        leftImage = leftShade;
        rightImage = rightShade;
        ll_more = more;
        rl_column = column;
    }

    public void shade_ShowOrHide() {
        if (activity.isFinishing()) return;
        if (ll_content == null)
            return;
        // Measuring with 0 specs (unspecified) yields the width the scroll view wants for its
        // content rather than its on-screen width, which the comparisons below rely on.
        measure(0, 0);
        if (mScreenWitdh >= this.getMeasuredWidth()) {
            leftImage.setVisibility(GONE);
            rightImage.setVisibility(GONE);
            return;
        }
        int scrollX = getScrollX();
        if (scrollX == 0) {
            leftImage.setVisibility(GONE);
            rightImage.setVisibility(VISIBLE);
        } else if (scrollX == (this.getMeasuredWidth() - mScreenWitdh)) {
            leftImage.setVisibility(VISIBLE);
            rightImage.setVisibility(GONE);
        } else {
            leftImage.setVisibility(VISIBLE);
            rightImage.setVisibility(VISIBLE);
        }
    }


    /**
     * numSize must not exceed the content's child count, and every child must hold a tv_tab
     * TextView, or the loop fails on a null view.
     */
    public void onSelected(int position, int numSize) {

        for (int i = 0; i < numSize; i++) {
            View v = ll_content.getChildAt(i);
            TextView label = (TextView) v.findViewById(R.id.tv_tab);
            label.setTextColor(tabViewColorNormal);
        }
        selectedIndex = position;
        View target = ll_content.getChildAt(position);
        TextView tabText = (TextView) target.findViewById(R.id.tv_tab);
        // The first four tabs scroll the strip back to the start; later tabs scroll to the tab's x
        // minus 30 px per index, e.g. position 5 at x = 600 gives 600 − 150 = 450.
        int scollX = position < 4 ? 0 : Math.round(target.getX()) - position * 30;
        smoothScrollTo(scollX, 0);
        tabText.setTextColor(tabViewColorSelected);
        // Fires on every call, including when the same tab is selected again.
        if (callBack != null) callBack.onItemSelected(position);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setCallBack(CallBack cb) {
        callBack = cb;
    }

    /**
     * Receives the position passed to onSelected; when none is set through setCallBack, selection
     * is not reported.
     */
    public interface CallBack {
        public void onItemSelected(int position);
    }
}
