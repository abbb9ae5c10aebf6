/*
 * Overrides only measuring: the width spec passes through unchanged, and the height spec is
 * replaced so the list is as tall as all of its rows.
 */
package com.brilelia.toolkits.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌套在ScrollView中的ListView
 * Measures itself tall enough for every row, so the enclosing ScrollView does the scrolling and
 * the list never scrolls by itself.
 */
public class ListViewinScroll extends ListView {

    public ListViewinScroll(Context context) {
        super(context);
    }

    public ListViewinScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewinScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a measure spec can carry, as AT_MOST: ListView then adds up all rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The shift by 2 is needed because the top two bits of a measure spec hold the mode. Every
        // row gets measured, so the cost grows with the adapter's size.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
