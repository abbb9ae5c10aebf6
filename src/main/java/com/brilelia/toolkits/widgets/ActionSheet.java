/*
 * Shows a bottom menu of buttons over a dimmed background and reports how it was closed. Builder
 * puts the titles and the touch-outside flag into the fragment arguments and calls show, which
 * adds the fragment. onCreateView then builds the views from those arguments and attaches them. A
 * tap goes to onClick, which calls dismiss to pop the back stack, and onDestroyView removes the
 * views and calls onDismiss with isCancel. mDismissed guards show and dismiss so that each does
 * its work at most once per showing.
 */
package com.brilelia.toolkits.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * iOS 风格的底部选择菜单
 * The sheet is a headless fragment. Its views are built in code and laid over the activity's
 * content root (android.R.id.content), so the host must be a support FragmentActivity. The
 * fragment goes on the back stack, so the back key closes the sheet as a cancel.
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

    private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
    private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
    private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
    private static final String EXTRA_DISMISSED = "extra_dismissed";
    private static final String SHEET_TAG = "actionSheet";

    /**
     * Other buttons get ids from this value on, in title order, so id - OTHER_BUTTON_ID is the
     * index passed to onOtherButtonClick.
     */
    private static final int OTHER_BUTTON_ID = 100;
    /**
     * Cancel and background ids sit below OTHER_BUTTON_ID, so they cannot collide with an other
     * button's id.
     */
    private static final int CANCEL_BUTTON_ID = 10;
    private static final int BG_VIEW_ID = 11;
    /**
     * Milliseconds, used for both the background fade and the panel slide.
     */
    private static final int ANIMATION_DURATION = 200;

    /**
     * Starts true so the first show is allowed; show clears it and dismiss sets it again. It is
     * saved with the instance state, so a re-created sheet keeps the guard.
     */
    private boolean mDismissed = true;
    /**
     * Stays true unless an other button was tapped, so the back key, the cancel button and a
     * touch outside all report a cancel.
     */
    private boolean isCancel = true;
    /**
     * Set directly by Builder.show, not through the arguments; when null, clicks and dismissals
     * are reported to no one.
     */
    private ActionSheetListener mListener;
    /**
     * The root built by createView and the content root that holds it; both are cleared in
     * onDestroyView.
     */
    private View mView;
    private ViewGroup mGroup;

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    /**
     * Adds the fragment with no container and records a back stack entry under the same tag, which
     * dismiss later pops by name. A second call before dismiss does nothing.
     */
    private void show(FragmentManager manager, String tag) {
        if (!mDismissed) {
            return;
        }
        mDismissed = false;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * Pops the sheet's back stack entry. onDismiss is called once the fragment is removed, which
     * happens after this returns.
     */
    public void dismiss() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        // With no manager, nothing is popped, but mDismissed is already set, so a later dismiss
        // does nothing either.
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            // POP_BACK_STACK_INCLUSIVE pops the entry with this name together with any entries
            // added after it.
            manager.popBackStack(getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mDismissed = savedInstanceState.getBoolean(EXTRA_DISMISSED);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_DISMISSED, mDismissed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Added as the last child of the content root, so the sheet is drawn above the activity's
        // own views.
        mView = createView();
        mGroup = (ViewGroup) getActivity().findViewById(android.R.id.content);
        mGroup.addView(mView);
        // The fragment itself has no view; the sheet lives in the content root instead.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The checks cover a view that was never created.
        if (mGroup != null && mView != null) {
            mGroup.removeView(mView);
        }
        mView = null;
        mGroup = null;
        // Reported here rather than in dismiss, so the back key, which pops the stack without
        // going through dismiss, also reaches the listener.
        if (mListener != null) {
            mListener.onDismiss(this, isCancel);
        }
        super.onDestroyView();
    }

    private View createView() {
        Context context = getActivity();
        FrameLayout parent = new FrameLayout(context);
        parent.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Full-screen layer under the panel; its clicks go to onClick, which closes the sheet only
        // when touch-outside cancelling is on.
        View bg = new View(context);
        bg.setId(BG_VIEW_ID);
        bg.setBackgroundColor(Color.argb(136, 0, 0, 0));
        bg.setOnClickListener(this);
        parent.addView(bg, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        int padding = dp2px(10);
        panel.setPadding(padding, padding, padding, padding);
        // Taps on the gaps between buttons must not reach the background and close the sheet.
        panel.setClickable(true);

        // Other buttons are stacked top to bottom in title order; a null array gives a sheet with
        // only the cancel button.
        String[] titles = getArguments().getStringArray(ARG_OTHER_BUTTON_TITLES);
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                Button bt = createButton(titles[i]);
                bt.setId(OTHER_BUTTON_ID + i);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    // A 1 px margin, not dp, separates consecutive buttons.
                    lp.topMargin = 1;
                }
                panel.addView(bt, lp);
            }
        }

        // The cancel button always comes last, in bold, with a padding-sized gap above it only
        // when other buttons exist.
        Button cancel = createButton(getArguments().getString(ARG_CANCEL_BUTTON_TITLE));
        cancel.setId(CANCEL_BUTTON_ID);
        cancel.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = titles != null && titles.length > 0 ? padding : 0;
        panel.addView(cancel, lp);

        // Gravity.BOTTOM on the wrap-content panel pins it to the bottom of the full-screen frame.
        parent.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        Animation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(ANIMATION_DURATION);
        bg.startAnimation(fade);
        // The Y movement runs from 1 to 0 panel heights, so the panel starts just below its place
        // and rises into view.
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        slide.setDuration(ANIMATION_DURATION);
        panel.startAnimation(slide);
        return parent;
    }

    /**
     * Every button, cancel included, uses this sheet as its click listener; the id set after
     * creation tells them apart in onClick.
     */
    private Button createButton(String title) {
        Button bt = new Button(getActivity());
        bt.setText(title);
        bt.setTextColor(Color.rgb(0, 122, 255));
        bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bt.setAllCaps(false);
        bt.setMinHeight(dp2px(44));
        bt.setBackgroundDrawable(createButtonBackground());
        bt.setOnClickListener(this);
        return bt;
    }

    private Drawable createButtonBackground() {
        StateListDrawable sld = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so the pressed entry must come before
        // the empty one, which matches every state.
        sld.addState(new int[]{android.R.attr.state_pressed}, roundRect(Color.rgb(224, 224, 224)));
        sld.addState(new int[]{}, roundRect(Color.WHITE));
        return sld;
    }

    private Drawable roundRect(int color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        gd.setCornerRadius(dp2px(6));
        return gd;
    }

    private int dp2px(int dp) {
        // The cast rounds toward zero, e.g. 10 dp at density 1.5 gives 15 px and 6 dp at density
        // 1.75 gives 10 px (10.5 truncated).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        // With touch-outside cancelling off, a background tap is ignored and the sheet stays open.
        if (v.getId() == BG_VIEW_ID && !getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
            return;
        }
        // Popping the back stack takes effect later, so isCancel set below is already false when
        // onDestroyView calls onDismiss.
        dismiss();
        if (v.getId() != CANCEL_BUTTON_ID && v.getId() != BG_VIEW_ID) {
            isCancel = false;
            if (mListener != null) {
                // The index counts from OTHER_BUTTON_ID, e.g. the third title has id 102 and
                // reports index 2.
                mListener.onOtherButtonClick(this, v.getId() - OTHER_BUTTON_ID);
            }
        }
    }

    public static class Builder {

        private Context mContext;
        private FragmentManager mFragmentManager;
        private String mCancelButtonTitle = "取消";
        private String[] mOtherButtonTitles;
        /**
         * False unless set, so by default a background tap does nothing.
         */
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        public Builder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelButtonTitle = title;
            return this;
        }

        /**
         * Stored as given until show puts it into the arguments.
         */
        public Builder setOtherButtonTitles(String... titles) {
            mOtherButtonTitles = titles;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        /**
         * Each call creates and shows a new fragment; the listener is set on the instance because
         * the arguments carry only the titles and the flag.
         */
        public ActionSheet show() {
            Bundle bundle = new Bundle();
            bundle.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
            bundle.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
            bundle.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
            // Fragment.instantiate gives the bundle to the fragment as its arguments, which
            // createView and onClick read later.
            ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(mContext,
                    ActionSheet.class.getName(), bundle);
            actionSheet.mListener = mListener;
            actionSheet.show(mFragmentManager, SHEET_TAG);
            return actionSheet;
        }
    }
}
