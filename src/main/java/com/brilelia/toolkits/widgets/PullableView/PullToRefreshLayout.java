/*
 * Moves the content, with the head above it and the foot below it, by one offset that onLayout
 * applies, and runs a small state machine on that offset. dispatchTouchEvent decides for each
 * gesture whether a drag pulls or scrolls. pullBy moves the offset and picks INIT or a release
 * state, and the release turns that state into REFRESHING or LOADING and calls the listener. The
 * moveBack runnable steps the offset toward its resting place. The finish methods show a result in
 * DONE and schedule hideResult, which starts the return to INIT.
 */
package com.brilelia.toolkits.widgets.PullableView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载布局
 * Holds one content child from XML, which should implement Pullable. A head text sits above it
 * and a foot text below it; both are built in code. Pulling the content down past the head's
 * height and letting go calls onRefresh, pulling it up past the foot's height calls onLoadMore.
 * The head or foot then stays in view until refreshFinish/loadmoreFinish (or the *Text variants)
 * shows a result, which stays up for a moment before the layout springs back.
 * Without a listener, or with a content child that is not Pullable, nothing can be pulled.
 */
public class PullToRefreshLayout extends RelativeLayout {

    /** 刷新/加载成功 */
    public static final int SUCCEED = 0;
    /** 刷新/加载失败 */
    public static final int FAIL = 1;
    /** 没有数据 */
    public static final int EMPTY = 5;

    // 状态
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    /** A result text is showing; the layout springs back afterwards. */
    private static final int DONE = 5;

    /** How long a result text stays up before the head or foot hides. */
    private static final long RESULT_SHOW_TIME = 1000;
    /** The content follows the finger at this fraction of the drag distance. */
    private static final float PULL_RATIO = 0.5f;
    /**
     * Delay between moveBack steps, in milliseconds.
     */
    private static final long MOVE_FRAME_TIME = 10;

    /**
     * A new pull can start only in INIT. The release states come from pullBy, the busy states from
     * a release or startOnRefresh, and DONE from showResult.
     */
    private int state = INIT;
    private OnRefreshListener mListener;

    private TextView headView;
    private TextView footView;
    /**
     * The first XML child; when there is none, this stays null and onLayout falls back to
     * RelativeLayout.
     */
    private View pullableView;
    /**
     * Both 50 dp. Reaching this offset arms the release, and while busy the content rests here.
     */
    private int headHeight;
    private int footHeight;

    /** Offset of the content while pulling down, always >= 0. */
    private float pullDownY = 0;
    /** Offset of the content while pulling up, always <= 0. */
    private float pullUpY = 0;

    /**
     * Where the gesture started, and the last tracked Y. After a pointer change lastY is NaN, so
     * the next move adds no jump.
     */
    private float downX, downY, lastY;
    /** Set when the current gesture pulls the head (1) or the foot (-1) instead of scrolling. */
    private int pullDirection = 0;
    /**
     * Distance in pixels a finger must travel before the gesture counts as a drag.
     */
    private int touchSlop;

    public interface OnRefreshListener {
        /**
         * 刷新操作
         */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /**
         * 加载操作
         */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context) {
        super(context);
        initView(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        footHeight = headHeight;
        headView = createTipView(context, headHeight);
        footView = createTipView(context, footHeight);
        // Gives both tip views their INIT texts before they are first shown.
        updateTips();
    }

    private TextView createTipView(Context context, int height) {
        TextView tv = new TextView(context);
        // Full width at a fixed height; onLayout places every child by hand, so no RelativeLayout
        // rules apply.
        tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(Color.GRAY);
        return tv;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first XML child is the content; head and foot are added around it.
        if (getChildCount() > 0) {
            pullableView = getChildAt(0);
        }
        // The head goes in at index 0 and the foot at the end; pullableView was read before this,
        // so the shifted index does not affect it.
        addView(headView, 0);
        addView(footView);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Shows the head as refreshing and calls onRefresh at once, without any pull.
     */
    public void startOnRefresh() {
        // Pending result and spring-back callbacks are dropped so they cannot move the head away
        // or switch to INIT during this refresh.
        removeCallbacks(hideResult);
        removeCallbacks(moveBack);
        pullUpY = 0;
        // Setting the offset straight to the head's height shows the whole head at once, without
        // animation.
        pullDownY = headHeight;
        changeState(REFRESHING);
        requestLayout();
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    /**
     * @param refreshResult SUCCEED, FAIL or EMPTY; any other value shows the failure text.
     */
    public void refreshFinish(int refreshResult) {
        switch (refreshResult) {
            case SUCCEED:
                refreshFinishText("刷新成功");
                break;
            case EMPTY:
                refreshFinishText("暂无数据");
                break;
            default:
                refreshFinishText("刷新失败");
                break;
        }
    }

    /**
     * Ends a refresh with the given text. Called again while the result shows, it replaces the
     * text and the result stays up for the full time again. Ignored unless a refresh is running
     * or its result is showing.
     */
    public void refreshFinishText(String text) {
        // DONE serves both kinds of result, so the pullDownY check tells a refresh result from a
        // load result.
        if (state == REFRESHING || (state == DONE && pullDownY > 0)) {
            headView.setText(text);
            showResult();
        }
    }

    /**
     * @param loadResult SUCCEED, FAIL or EMPTY; any other value shows the failure text.
     */
    public void loadmoreFinish(int loadResult) {
        switch (loadResult) {
            case SUCCEED:
                loadmoreFinishText("加载成功");
                break;
            case EMPTY:
                loadmoreFinishText("没有更多数据");
                break;
            default:
                loadmoreFinishText("加载失败");
                break;
        }
    }

    /**
     * Ends a load-more with the given text, in the same way as refreshFinishText.
     */
    public void loadmoreFinishText(String text) {
        // pullUpY below 0 marks a load result, as pullDownY does for a refresh.
        if (state == LOADING || (state == DONE && pullUpY < 0)) {
            footView.setText(text);
            showResult();
        }
    }

    private void showResult() {
        state = DONE;
        // Dropping the pending hideResult restarts the full show time on every call.
        removeCallbacks(hideResult);
        postDelayed(hideResult, RESULT_SHOW_TIME);
    }

    private final Runnable hideResult = new Runnable() {
        @Override
        public void run() {
            startMoveBack();
        }
    };

    /**
     * Every state change goes through here so the tips match the state. DONE has no text of its
     * own, so the result text set by a finish method stays.
     */
    private void changeState(int to) {
        state = to;
        updateTips();
    }

    private void updateTips() {
        switch (state) {
            case INIT:
                // Only INIT resets both texts; the other states change one view, and the other
                // view keeps its last text.
                headView.setText("下拉刷新");
                footView.setText("上拉加载更多");
                break;
            case RELEASE_TO_REFRESH:
                headView.setText("释放立即刷新");
                break;
            case REFRESHING:
                headView.setText("正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                footView.setText("释放立即加载");
                break;
            case LOADING:
                footView.setText("正在加载...");
                break;
            default:
                break;
        }
    }

    private void startMoveBack() {
        // Removing the pending step first keeps a single chain of moveBack steps running.
        removeCallbacks(moveBack);
        post(moveBack);
    }

    /**
     * Moves the content a step per frame back to its rest place: the head's height while
     * refreshing, minus the foot's height while loading, else 0. Back at 0 after a result, the
     * layout returns to its initial state.
     */
    private final Runnable moveBack = new Runnable() {
        @Override
        public void run() {
            // While busy, the content returns to the head's height rather than to 0, so the busy
            // text stays in view.
            float downTarget = state == REFRESHING ? headHeight : 0;
            float upTarget = state == LOADING ? -footHeight : 0;
            pullDownY = stepTo(pullDownY, downTarget);
            pullUpY = stepTo(pullUpY, upTarget);
            requestLayout();
            if (pullDownY != downTarget || pullUpY != upTarget) {
                postDelayed(this, MOVE_FRAME_TIME);
            } else if (state == DONE && pullDownY == 0 && pullUpY == 0) {
                changeState(INIT);
            }
        }
    };

    /**
     * Moves a fifth of the remaining distance, but at least a tenth of the head's height, and
     * snaps once within one step. With a 100 px head and 300 px to go: 240, 192, 153.6 and so on,
     * then 10 px steps below 50 px, and a snap at 10 px or less.
     */
    private float stepTo(float from, float to) {
        float distance = Math.abs(from - to);
        float step = Math.max(distance / 5, headHeight / 10f);
        if (distance <= step) {
            return to;
        }
        return from > to ? from - step : from + step;
    }

    private boolean canPullDown() {
        // A pull needs a listener and a Pullable content that allows the pull at that moment; this
        // is checked only when a drag starts.
        return mListener != null && pullableView instanceof Pullable && ((Pullable) pullableView).canPullDown();
    }

    private boolean canPullUp() {
        return mListener != null && pullableView instanceof Pullable && ((Pullable) pullableView).canPullUp();
    }

    /**
     * Watches every touch before the content sees it. Once a vertical drag starts where the
     * content allows a pull, the drag moves the layout and the content gets a cancel.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                pullDirection = 0;
                // A springing-back result is left to finish; otherwise the finger stops the
                // content where it is, and the release moves it on.
                if (state != DONE) {
                    removeCallbacks(moveBack);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The tracked pointer may change; the next move starts from where it is then.
                lastY = Float.NaN;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // The move since the last event, not since the down.
                float dy = Float.isNaN(lastY) ? 0 : y - lastY;
                lastY = y;
                // The direction is chosen once per gesture and only in INIT, so no pull starts
                // while refreshing, loading or showing a result.
                if (pullDirection == 0 && state == INIT) {
                    float totalY = y - downY;
                    // The vertical movement must beat the horizontal one, e.g. a drag 30 px down
                    // and 40 px sideways stays with the content even past the slop.
                    if (Math.abs(totalY) > touchSlop && Math.abs(totalY) > Math.abs(ev.getX() - downX)) {
                        // The opposite offset must be 0, so the head cannot be pulled while the
                        // foot is still springing back, nor the foot while the head is.
                        if (totalY > 0 && pullUpY == 0 && canPullDown()) {
                            pullDirection = 1;
                        } else if (totalY < 0 && pullDownY == 0 && canPullUp()) {
                            pullDirection = -1;
                        }
                        if (pullDirection != 0) {
                            // The slop distance is dropped, so the content starts moving from
                            // where it is instead of jumping.
                            dy = 0;
                            // The content gets a cancel, so it drops its pressed state and its own
                            // scrolling for this gesture.
                            cancelContentTouch(ev);
                        }
                    }
                }
                if (pullDirection != 0) {
                    // E.g. a 200 px drag moves the content 100 px.
                    pullBy(dy * PULL_RATIO);
                    if (pullDirection > 0 ? dy < 0 && pullDownY == 0 : dy > 0 && pullUpY == 0) {
                        // Pushed back to rest: the rest of the drag scrolls the content again.
                        pullDirection = 0;
                        downX = ev.getX();
                        downY = y;
                        // The content was cancelled when the pull began, so it needs a fresh down
                        // before it will accept the moves that follow.
                        MotionEvent down = MotionEvent.obtain(ev);
                        down.setAction(MotionEvent.ACTION_DOWN);
                        super.dispatchTouchEvent(down);
                        down.recycle();
                    }
                    // While pulling, moves are consumed here and never reach the content.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean pulled = pullDirection != 0;
                pullDirection = 0;
                // ACTION_CANCEL is handled like a release, so a cancelled gesture that was armed
                // still starts a refresh or a load.
                if (state == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (state == RELEASE_TO_LOAD) {
                    changeState(LOADING);
                    if (mListener != null) {
                        mListener.onLoadMore(this);
                    }
                }
                // A pull short of the arming height springs back to 0, and a busy state springs to
                // its rest place; in DONE, hideResult handles the return.
                if (state != DONE && (pullDownY != 0 || pullUpY != 0)) {
                    startMoveBack();
                }
                // The content already got a cancel when the pull began, so the up is kept from it.
                if (pulled) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void pullBy(float delta) {
        // In either direction the offset never goes past the layout's own measured height.
        int max = getMeasuredHeight();
        if (pullDirection > 0) {
            pullDownY = Math.min(Math.max(0, pullDownY + delta), max);
            // Falling back under the head's height disarms again, e.g. with a 150 px head, an
            // offset of 160 arms and dragging back to 140 returns to INIT.
            changeState(pullDownY >= headHeight ? RELEASE_TO_REFRESH : INIT);
        } else {
            pullUpY = Math.max(Math.min(0, pullUpY + delta), -max);
            changeState(-pullUpY >= footHeight ? RELEASE_TO_LOAD : INIT);
        }
        requestLayout();
    }

    private void cancelContentTouch(MotionEvent ev) {
        // A copy of the current event, so the content sees the same coordinates and time.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (pullableView == null) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        int left = getPaddingLeft();
        // Only one offset is non-zero at a time, so their sum is the content's shift: positive
        // moves everything down, negative moves it up.
        int top = getPaddingTop() + (int) (pullDownY + pullUpY);
        int contentBottom = top + pullableView.getMeasuredHeight();
        // The head's bottom touches the content's top, so at offset 0 it lies just above the
        // layout's top edge, and the foot follows the content's bottom.
        headView.layout(left, top - headView.getMeasuredHeight(), left + headView.getMeasuredWidth(), top);
        pullableView.layout(left, top, left + pullableView.getMeasuredWidth(), contentBottom);
        footView.layout(left, contentBottom, left + footView.getMeasuredWidth(),
                contentBottom + footView.getMeasuredHeight());
    }
}
