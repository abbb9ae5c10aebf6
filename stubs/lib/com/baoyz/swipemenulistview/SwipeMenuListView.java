// Stand-in for the swipe-menu ListView. A leftward swipe on a row (further than the touch slop,
// more across than down) opens that row's menu: the creator fills a SwipeMenu, and its items are
// shown side by side at the row's right end (icon, background, width), drawn over the row in the
// list's overlay. While a menu is open the list takes every touch: a tap on an item closes the
// menu and reports the row, the menu and the item's index to the listener; a tap elsewhere only
// closes the menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private float downX;
    private float downY;
    private int touchPosition = INVALID_POSITION;
    private boolean swiping;
    private LinearLayout menuView;
    private SwipeMenu shownMenu;
    private int openPosition = INVALID_POSITION;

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

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                touchPosition = pointToPosition((int) downX, (int) downY);
                if (menuView != null) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = downX - ev.getX();
                if (menuView == null && menuCreator != null && touchPosition != INVALID_POSITION
                        && dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && dx > Math.abs(ev.getY() - downY)) {
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    openMenu(touchPosition);
                    swiping = true;
                }
                if (swiping || menuView != null) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    return true;
                }
                if (menuView != null) {
                    tapMenu(ev.getX(), ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (swiping || menuView != null) {
                    swiping = false;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * No sliding or animation here: the menu appears at once over the row's right end, whereas the
     * baoyz library slides the row content aside to reveal it and animates the close.
     */
    private void openMenu(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return;
        }
        SwipeMenu menu = new SwipeMenu();
        menuCreator.create(menu);
        LinearLayout view = new LinearLayout(getContext());
        int width = 0;
        for (SwipeMenuItem item : menu.getMenuItems()) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER);
            if (item.getIcon() != 0) {
                iv.setImageResource(item.getIcon());
            }
            if (item.getBackground() != 0) {
                iv.setBackgroundResource(item.getBackground());
            }
            view.addView(iv, new LinearLayout.LayoutParams(item.getWidth(), row.getHeight()));
            width += item.getWidth();
        }
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        view.layout(row.getRight() - width, row.getTop(), row.getRight(), row.getBottom());
        getOverlay().add(view);
        menuView = view;
        shownMenu = menu;
        openPosition = position;
    }

    /** Closes the open menu; a tap on one of its items is reported to the listener. */
    private void tapMenu(float x, float y) {
        int index = -1;
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View item = menuView.getChildAt(i);
            if (x >= menuView.getLeft() + item.getLeft() && x < menuView.getLeft() + item.getRight()
                    && y >= menuView.getTop() && y < menuView.getBottom()) {
                index = i;
            }
        }
        SwipeMenu menu = shownMenu;
        int position = openPosition;
        getOverlay().remove(menuView);
        menuView = null;
        shownMenu = null;
        openPosition = INVALID_POSITION;
        // The listener's return value is ignored, and the menu is already closed before the call;
        // in the baoyz library a false return closes the menu and a true one keeps it open.
        if (index >= 0 && onMenuItemClickListener != null) {
            onMenuItemClickListener.onMenuItemClick(position, menu, index);
        }
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
