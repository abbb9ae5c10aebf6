/*
 * Builds its children in code: a full-size ViewPager, a bottom-centred row of dots, and two arrow
 * labels drawn over the pager's sides. Callers add pages with addViewItem and then call show(),
 * which snapshots viewList into a fresh pager adapter, rebuilds one dot per page and returns to
 * page 0. The pager's page-change listener is the one place where currentIndex follows swipes and
 * arrow taps, and each change calls refreshIndicateView to recolour the dots and show or hide the
 * arrows. totalCount and currentIndex are what AutoPlayManager reads to turn pages.
 */
package com.rendatia.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮换指示控件
 * A ViewPager over viewList with a row of dots at the bottom, one per page, the current one in
 * the indicate colour. Items are added with addViewItem and appear only after show().
 */
public class ImageIndicatorView extends RelativeLayout {

    /** 左右箭头加圆点 */
    public static final int INDICATE_ARROW_ROUND_STYLE = 0;
    /** 仅圆点,用于用户引导页 */
    public static final int INDICATE_USERGUIDE_STYLE = 1;

    /** 页面列表 */
    protected List<View> viewList = new ArrayList<View>();

    private ViewPager viewPager;
    private LinearLayout indicateLayout;
    private TextView leftButton;
    private TextView rightButton;

    private int indicatorStyle = INDICATE_ARROW_ROUND_STYLE;
    private int indicateColor = Color.WHITE;
    /**
     * Set only by show(), so pages added afterwards are not counted until show() runs again.
     */
    private int totalCount = 0;
    /**
     * Kept in step with the pager by onPageSelected, and reset to 0 by show().
     */
    private int currentIndex = 0;

    private OnItemClickListener onItemClickListener;
    private OnItemChangeListener onItemChangeListener;

    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
    }

    public interface OnItemChangeListener {
        void onPosition(int position, int totalCount);
    }

    public ImageIndicatorView(Context context) {
        super(context);
        init(context);
    }

    public ImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicateLayout = new LinearLayout(context);
        indicateLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = dp2px(8);
        addView(indicateLayout, lp);

        // The arrows are added after the pager, so they draw above it; they are hidden once
        // refreshIndicateView runs below.
        leftButton = createArrow(context, "‹", ALIGN_PARENT_LEFT);
        rightButton = createArrow(context, "›", ALIGN_PARENT_RIGHT);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the first page this asks for index -1, which setCurrentItem ignores, so the
                // arrow never wraps.
                setCurrentItem(currentIndex - 1);
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(currentIndex + 1);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Arrow taps and AutoPlayManager both go through setCurrentItem, so they arrive
                // here too and update currentIndex the same way a swipe does.
                currentIndex = position;
                refreshIndicateView();
                if (onItemChangeListener != null) {
                    onItemChangeListener.onPosition(position, totalCount);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // With no pages yet there are no dots to colour, and both arrows are hidden, since 0 > 0
        // and 0 < -1 are both false.
        refreshIndicateView();
    }

    private TextView createArrow(Context context, String text, int alignRule) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(dp2px(10), 0, dp2px(10), 0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(alignRule);
        lp.addRule(CENTER_VERTICAL);
        addView(tv, lp);
        return tv;
    }

    /**
     * 添加页面
     */
    public void addViewItem(View view) {
        viewList.add(view);
    }

    /**
     * @return the page at the position, or null when out of range
     */
    public View getViewItem(int position) {
        if (viewList == null || position < 0 || position >= viewList.size()) {
            return null;
        }
        return viewList.get(position);
    }

    /**
     * INDICATE_ARROW_ROUND_STYLE adds side arrows to the dots, INDICATE_USERGUIDE_STYLE shows
     * only the dots.
     */
    public void setIndicateStyle(int style) {
        indicatorStyle = style;
        refreshIndicateView();
    }

    /**
     * Colour of the current page's dot. A value without alpha bits (e.g. 0xFF6600) is taken as
     * opaque.
     */
    public void setIndicateColor(int color) {
        // A fully transparent colour therefore cannot be set here: alpha 0 is always forced to
        // 255.
        indicateColor = Color.alpha(color) == 0 ? color | 0xFF000000 : color;
        refreshIndicateView();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        onItemChangeListener = listener;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Scrolls to the page; an index out of range is ignored.
     */
    public void setCurrentItem(int index) {
        // The scroll is animated; the new index is stored only when onPageSelected fires, not
        // here.
        if (index >= 0 && index < totalCount) {
            viewPager.setCurrentItem(index, true);
        }
    }

    /**
     * 显示
     * Rebuilds the pager and the dots from viewList and goes back to the first page. Safe to call
     * again after viewList changed.
     */
    public void show() {
        totalCount = viewList == null ? 0 : viewList.size();
        currentIndex = 0;

        indicateLayout.removeAllViews();
        int size = dp2px(7);
        // Each pass makes one dot and gives the matching page a click listener that reports the
        // page's fixed position i.
        for (int i = 0; i < totalCount; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = dp2px(3);
            indicateLayout.addView(dot, lp);

            final int position = i;
            // Replaces any click listener the caller had put on the page view itself.
            viewList.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.OnItemClick(v, position);
                    }
                }
            });
        }

        // A copy, so later addViewItem calls cannot change the count the pager already holds; they
        // take effect on the next show().
        final List<View> pages = new ArrayList<View>();
        if (viewList != null) {
            pages.addAll(viewList);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                // A view can have only one parent. A page still attached elsewhere, such as to the
                // pager from an earlier show(), is detached before it is added here.
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Jumps without animation. currentIndex was already set to 0 above, so the dots are right
        // even if no page-selected callback follows.
        viewPager.setCurrentItem(0, false);
        refreshIndicateView();
    }

    private void refreshIndicateView() {
        for (int i = 0; i < indicateLayout.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // Non-current dots are white at alpha 136 of 255, each drawn with a fresh oval
            // drawable on every refresh.
            dot.setColor(i == currentIndex ? indicateColor : Color.argb(136, 255, 255, 255));
            indicateLayout.getChildAt(i).setBackgroundDrawable(dot);
        }
        boolean arrows = indicatorStyle == INDICATE_ARROW_ROUND_STYLE;
        // Example with three pages: at index 0 only the right arrow shows, at 1 both show, and at
        // 2 only the left shows. With one page, neither shows.
        leftButton.setVisibility(arrows && currentIndex > 0 ? VISIBLE : GONE);
        rightButton.setVisibility(arrows && currentIndex < totalCount - 1 ? VISIBLE : GONE);
    }

    private int dp2px(int dp) {
        // applyDimension returns a float that the cast truncates: 7 dp at density 1.5 is 10.5,
        // giving 10 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
