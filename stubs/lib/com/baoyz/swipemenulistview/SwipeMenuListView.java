// Stand-in for the swipe-menu ListView: a plain ListView that keeps a menu creator and a
// menu-item listener. There is no swipe gesture; clickMenuItem(position, index) stands in for
// swiping a row open and tapping one of its menu items.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    /**
     * Builds the menu of row {@code position} through the creator and reports a tap on item
     * {@code index} to the listener. Returns the listener's answer, or false when there is no
     * such row, no creator/listener, or no such menu item.
     */
    public boolean clickMenuItem(int position, int index) {
        if (menuCreator == null || onMenuItemClickListener == null) {
            return false;
        }
        if (position < 0 || position >= getCount()) {
            return false;
        }
        SwipeMenu menu = new SwipeMenu(getContext());
        menuCreator.create(menu);
        if (index < 0 || index >= menu.getMenuItems().size()) {
            return false;
        }
        return onMenuItemClickListener.onMenuItemClick(position, menu, index);
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
