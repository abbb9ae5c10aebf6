/*
 * Expandable list that paints the current group's header over its own top edge. After each layout
 * and each draw, configureHeaderView maps the first visible row to a group and child, asks the
 * adapter for the header state, and lets the adapter fill the header view. It then places the
 * header at y 0 or, while pushed up, partly above the top. dispatchTouchEvent watches for a tap
 * inside that header, cancels the gesture for the list, and toggles the group through
 * onHeaderClick, which tells the adapter the new state.
 */
package com.brilelia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 仿iPhone分组列表,当前分组的组头固定在列表顶部
 * The header view set by setHeaderView is not a child of the list: it is measured here and
 * drawn over the top rows in dispatchDraw. Whether and how it shows is decided by the adapter,
 * which must implement IphoneTreeHeaderAdapter. A tap on the shown header expands or collapses
 * its group.
 */
public class IphoneTreeView extends ExpandableListView {

    /** 组头不显示 */
    public static final int PINNED_HEADER_GONE = 0;
    /** 组头固定在顶部 */
    public static final int PINNED_HEADER_VISIBLE = 1;
    /** 组头被下一组推上去 */
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    /** Status passed to onHeadViewClick: the header tap collapsed the group. */
    private static final int HEADER_CLICK_COLLAPSED = 0;
    /** Status passed to onHeadViewClick: the header tap expanded the group. */
    private static final int HEADER_CLICK_EXPANDED = 1;

    public interface IphoneTreeHeaderAdapter {
        /**
         * @return PINNED_HEADER_GONE, PINNED_HEADER_VISIBLE or PINNED_HEADER_PUSHED_UP for the
         * row at the top of the list (childPosition is -1 for a group row)
         */
        int getTreeHeaderState(int groupPosition, int childPosition);

        /**
         * Fills the header for the group at the top. alpha runs from 255 down to 0 while the
         * header is pushed up.
         */
        void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

        /**
         * Reports a tap on the header: status 1 when the group was expanded, 0 when collapsed.
         */
        void onHeadViewClick(int groupPosition, int status);

        /**
         * @return the status last passed to onHeadViewClick for the group
         */
        int getHeadViewClickStatus(int groupPosition);

        int getChildCount(int groupPosition);
    }

    /**
     * The list adapter itself when it implements IphoneTreeHeaderAdapter, else null, which keeps
     * the header hidden.
     */
    private IphoneTreeHeaderAdapter mAdapter;
    private View mHeaderView;
    /**
     * Set by configureHeaderView and read by dispatchDraw and the touch code, so a header that is
     * not drawn cannot be tapped.
     */
    private boolean mHeaderViewVisible;
    /**
     * Size from the last measure; layoutHeader updates it when the adapter changes the header's
     * content.
     */
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    /**
     * True from a down inside the shown header until the finger moves past the touch slop, the
     * gesture is cancelled, or the tap is handled.
     */
    private boolean mHeaderPressed;
    private float mDownX, mDownY;
    /**
     * How far in pixels a finger may move before a press counts as a drag.
     */
    private final int mTouchSlop;

    public IphoneTreeView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public IphoneTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public IphoneTreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View view) {
        mHeaderView = view;
        // measureChild reads the layout params, so a header without any gets full width and
        // wrapped height.
        if (view != null && view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A fading edge would show through the pinned header.
        setFadingEdgeLength(0);
        requestLayout();
    }

    /**
     * An adapter that is not an IphoneTreeHeaderAdapter gets no pinned header.
     */
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter instanceof IphoneTreeHeaderAdapter ? (IphoneTreeHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is not added as a child, so it has to be measured here, with the list's
            // own specs.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView != null) {
            // Placed at the top first; configureHeaderView then moves it for the current scroll
            // position.
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            configureHeaderView();
        }
    }

    /**
     * Asks the adapter about the row at the top and places the header for it.
     */
    private void configureHeaderView() {
        // With no header view, no header adapter or no rows, nothing is pinned.
        if (mHeaderView == null || mAdapter == null || getCount() == 0) {
            mHeaderViewVisible = false;
            return;
        }
        // Packs the group and child of the top flat row; for a group row the child part is -1.
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int groupPosition = getPackedPositionGroup(packed);
        int childPosition = getPackedPositionChild(packed);
        // A negative group means the top row is neither a group nor a child, e.g. a list header
        // view.
        if (groupPosition < 0) {
            mHeaderViewVisible = false;
            return;
        }
        switch (mAdapter.getTreeHeaderState(groupPosition, childPosition)) {
            case PINNED_HEADER_VISIBLE:
                // Alpha 255 is fully opaque.
                mAdapter.configureTreeHeader(mHeaderView, groupPosition, childPosition, 255);
                layoutHeader(0);
                mHeaderViewVisible = true;
                break;
            case PINNED_HEADER_PUSHED_UP:
                // The top row is the group's last one; the header rides on its bottom edge.
                View firstView = getChildAt(0);
                int bottom = firstView != null ? firstView.getBottom() : 0;
                int y = 0;
                int alpha = 255;
                // The header moves up only once the top row's bottom edge rises above the header's
                // height; until then it stays at 0 and opaque.
                if (bottom < mHeaderViewHeight && mHeaderViewHeight > 0) {
                    y = bottom - mHeaderViewHeight;
                    // E.g. a 60px header with the top row's bottom at 45 gives y -15 and alpha
                    // 255*45/60 = 191; a bottom at 0 gives y -60 and alpha 0.
                    alpha = 255 * (mHeaderViewHeight + y) / mHeaderViewHeight;
                }
                mAdapter.configureTreeHeader(mHeaderView, groupPosition, childPosition, alpha);
                layoutHeader(y);
                mHeaderViewVisible = true;
                break;
            default:
                mHeaderViewVisible = false;
                break;
        }
    }

    private void layoutHeader(int y) {
        if (mHeaderView.isLayoutRequested()) {
            // The adapter changed the header's content; measure it again at the list's width.
            mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
            mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
        } else if (mHeaderView.getTop() != y) {
            mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rows are drawn first so that the header lands on top of them.
        super.dispatchDraw(canvas);
        // Scrolling redraws the list, so the header follows the top row here.
        configureHeaderView();
        if (mHeaderViewVisible) {
            canvas.save();
            // The header is not attached to the list, so it is drawn by hand: translated to its
            // laid-out position and clipped to its own bounds.
            canvas.translate(mHeaderView.getLeft(), mHeaderView.getTop());
            canvas.clipRect(0, 0, mHeaderView.getWidth(), mHeaderView.getHeight());
            mHeaderView.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * A tap on the shown header toggles its group; the list underneath gets a cancel instead of
     * the tap. Drags that start on the header still scroll the list.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // The hit test uses list coordinates; the header's bounds are in the same space
                // because it is laid out from x 0 at its y offset.
                mHeaderPressed = mHeaderViewVisible
                        && mDownX >= mHeaderView.getLeft() && mDownX <= mHeaderView.getRight()
                        && mDownY >= mHeaderView.getTop() && mDownY <= mHeaderView.getBottom();
                break;
            case MotionEvent.ACTION_MOVE:
                // Past the touch slop the press becomes a drag, and the events reach the list as
                // usual.
                if (mHeaderPressed && (Math.abs(ev.getX() - mDownX) > mTouchSlop
                        || Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
                    mHeaderPressed = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mHeaderPressed) {
                    mHeaderPressed = false;
                    // The list already saw the down and the moves, so it gets a cancel built from
                    // this up; that clears its pressed row instead of clicking the row under the
                    // header.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    // obtain made a copy, which must be recycled.
                    cancel.recycle();
                    onHeaderClick();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never counts as a header tap.
                mHeaderPressed = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onHeaderClick() {
        // Uses the same top-row lookup as configureHeaderView, so the toggled group is the one the
        // header shows.
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int groupPosition = getPackedPositionGroup(packed);
        if (groupPosition < 0 || mAdapter == null) {
            return;
        }
        if (isGroupExpanded(groupPosition)) {
            collapseGroup(groupPosition);
            mAdapter.onHeadViewClick(groupPosition, HEADER_CLICK_COLLAPSED);
        } else {
            expandGroup(groupPosition);
            mAdapter.onHeadViewClick(groupPosition, HEADER_CLICK_EXPANDED);
        }
        // Brings the group's own row to the top, so after a collapse the list is not left scrolled
        // past it.
        setSelectedGroup(groupPosition);
    }
}
