/*
 * Draws a vertical wheel of strings around the selected index and turns it by touch. onTouchEvent
 * feeds drag distances to scrollWheel, which moves selected each time offsetY passes half a row
 * and reports each new index through selecting. On release, the settle runnable eases offsetY back
 * to zero frame by frame and then reports endSelect. selected and offsetY are the only scroll
 * state; drawing, dragging and settling share them, and setData and setDefault reset them.
 */
package com.brilelia.toolkits.widgets.citypicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 滚轮选择控件
 * Shows the selected text in the middle row with a few rows above and below. A vertical drag
 * turns the wheel; on release it settles on the nearest row and calls endSelect.
 */
public class ScrollerNumberPicker extends View {

    /** Rows shown at once, the selected one in the middle. */
    private static final int SHOW_COUNT = 5;
    /**
     * Delay between settle steps, about one frame at 60 frames per second.
     */
    private static final long SETTLE_FRAME_TIME = 16;

    /**
     * Held exactly as passed to setData; never null.
     */
    private ArrayList<String> dataList = new ArrayList<String>();
    /**
     * Index into dataList of the middle row; stays 0 when the list is empty.
     */
    private int selected = 0;
    /** How far the wheel is turned from the selected row, within half a row either way. */
    private float offsetY = 0;
    private float lastY;

    /**
     * Row pitch in pixels (40dp); it also sets the measured height, five rows, and the side margin
     * added to the width.
     */
    private final float rowHeight;
    private final float selectedTextSize;
    private final float normalTextSize;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnSelectListener onSelectListener;

    public interface OnSelectListener {
        /**
         * 选择结束,滚轮停在第id项
         */
        void endSelect(int id, String text);

        /**
         * 滚动中,经过第id项
         */
        void selecting(int id, String text);
    }

    public ScrollerNumberPicker(Context context) {
        this(context, null);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        selectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        normalTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.rgb(204, 204, 204));
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
    }

    /**
     * Keeps the selected index when it is still in range, else selects the last item. No
     * listener is called.
     */
    public void setData(ArrayList<String> data) {
        // A null list becomes an empty one, so the rest of the class never checks dataList for
        // null.
        dataList = data != null ? data : new ArrayList<String>();
        if (selected >= dataList.size()) {
            // E.g. selected 7 with a new list of 5 items gives 4; an empty list gives 0.
            selected = Math.max(0, dataList.size() - 1);
        }
        // The old offset belongs to the old rows, so the wheel starts again centred.
        offsetY = 0;
        // The width depends on the longest string, so the view must be measured again.
        requestLayout();
        invalidate();
    }

    /**
     * Selects the item and calls endSelect for it, as if the wheel had stopped there. An index
     * out of range is ignored.
     */
    public void setDefault(int index) {
        if (index < 0 || index >= dataList.size()) {
            return;
        }
        // Stops a pending settle, which would otherwise report endSelect again after this call.
        removeCallbacks(settle);
        selected = index;
        offsetY = 0;
        invalidate();
        if (onSelectListener != null) {
            onSelectListener.endSelect(selected, getSelectedText());
        }
    }

    public int getSelected() {
        return selected;
    }

    /**
     * @return the selected item, or "" when there is no data
     */
    public String getSelectedText() {
        if (selected < 0 || selected >= dataList.size()) {
            return "";
        }
        return dataList.get(selected);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Widths are taken at the selected size, the largest text drawn, so no row is clipped.
        textPaint.setTextSize(selectedTextSize);
        float maxTextWidth = 0;
        for (String s : dataList) {
            maxTextWidth = Math.max(maxTextWidth, textPaint.measureText(s));
        }
        // One row height is added as side margin, e.g. longest text 60px and rows of 80px give
        // 140px before padding.
        int width = (int) (maxTextWidth + rowHeight) + getPaddingLeft() + getPaddingRight();
        int height = (int) (rowHeight * SHOW_COUNT) + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or smaller size from the parent win over the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The two lines frame the middle row, half a row above and half a row below the centre.
        canvas.drawLine(0, centerY - rowHeight / 2, getWidth(), centerY - rowHeight / 2, linePaint);
        canvas.drawLine(0, centerY + rowHeight / 2, getWidth(), centerY + rowHeight / 2, linePaint);
        // Draws one row more than is visible on each side, so rows sliding in during a drag are
        // already there; with SHOW_COUNT 5, i runs from -3 to 3.
        int half = SHOW_COUNT / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = selected + i;
            if (index < 0 || index >= dataList.size()) {
                continue;
            }
            // offsetY shifts every row together; a positive offset moves them down, towards
            // earlier items.
            float y = centerY + i * rowHeight + offsetY;
            // 0 in the middle row, 1 a row or more away: text shrinks and fades outwards.
            float distance = Math.min(1f, Math.abs(y - centerY) / rowHeight);
            // fade reaches 1, fully transparent, at half rows from the centre (3 rows here), so
            // the outermost rows vanish as they slide out.
            float fade = Math.min(1f, Math.abs(y - centerY) / (rowHeight * half));
            textPaint.setTextSize(selectedTextSize - (selectedTextSize - normalTextSize) * distance);
            // The colour follows the selected index, not the row nearest the centre, so during a
            // drag the darker text moves only when selected changes.
            textPaint.setColor(i == 0 ? Color.rgb(51, 51, 51) : Color.rgb(153, 153, 153));
            textPaint.setAlpha((int) (255 * (1 - fade)));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Subtracting the mean of ascent (negative) and descent centres the glyphs on y
            // instead of sitting them on it as a baseline.
            canvas.drawText(dataList.get(index), centerX, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data the gesture is declined, so a parent can handle it instead.
        if (dataList.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch halts the settle animation, so the wheel stays under the finger.
                removeCallbacks(settle);
                lastY = event.getY();
                // A surrounding scroll view must not take the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrollWheel(event.getY() - lastY);
                // lastY is updated on every move, so scrollWheel only gets the step since the
                // previous event.
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Posting runs the first settle step on the next turn of the message loop; each
                // step then reposts itself until the offset is within a pixel.
                post(settle);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Turns the wheel by dy pixels, moving the selection a row each time the offset passes half
     * a row. At either end the wheel turns at most half a row past the last item.
     */
    private void scrollWheel(float dy) {
        int old = selected;
        offsetY += dy;
        // Dragging down (positive dy) brings earlier items into the middle. With 80px rows:
        // offsetY 30 plus dy 60 gives 90, which is above 40, so selected drops by one and offsetY
        // becomes 10.
        while (offsetY > rowHeight / 2 && selected > 0) {
            selected--;
            offsetY -= rowHeight;
        }
        // The mirror case: dragging up brings later items into the middle.
        while (offsetY < -rowHeight / 2 && selected < dataList.size() - 1) {
            selected++;
            offsetY += rowHeight;
        }
        // At the first or last item the loops stop, so this clamp limits the overshoot to half a
        // row.
        offsetY = Math.max(-rowHeight / 2, Math.min(rowHeight / 2, offsetY));
        // Fires at most once per drag step, with only the final index even if several rows passed.
        if (selected != old && onSelectListener != null) {
            onSelectListener.selecting(selected, getSelectedText());
        }
        invalidate();
    }

    /**
     * Brings the wheel back to the selected row a step per frame, then reports the selection.
     */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            // Within a pixel of rest, the wheel snaps to zero and reports the final selection;
            // returning without a repost ends the chain.
            if (Math.abs(offsetY) <= 1) {
                offsetY = 0;
                invalidate();
                if (onSelectListener != null) {
                    onSelectListener.endSelect(selected, getSelectedText());
                }
                return;
            }
            // Each step removes 30% of the offset plus one pixel, e.g. 40, 27, 17.9, 11.5, 7.1,
            // 4.0, 1.8, then 0.2, which the next check snaps to 0.
            offsetY -= offsetY * 0.3f + Math.signum(offsetY);
            if (Math.abs(offsetY) <= 1) {
                offsetY = 0;
            }
            invalidate();
            // The next step runs about a frame later; removeCallbacks(settle) in onTouchEvent and
            // setDefault breaks this chain.
            postDelayed(this, SETTLE_FRAME_TIME);
        }
    };
}
