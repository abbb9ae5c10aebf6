/*
 * Hosts a tabbed pager of listing pages, built from TabAdapter and driven by a TabPageIndicator,
 * under a common header titled for listing goods. A star icon rolls up on entry and rolls back
 * down three seconds later. The selected state of the header text records whether the star is up.
 * Page-view analytics are started in onResume and ended in onPause under one page name.
 */
package com.brivivel.fenhong.microshop.View;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.BaseUI.BaseFragmentActivity;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.TabAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.widgets.DisableViewPager;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

public class MoneyWays extends BaseFragmentActivity {
    @ViewInject(parentId = R.id.comtop, value = R.id.headTV)
    TextView headTV;
    @ViewInject(parentId = R.id.comtop, value = R.id.comment)
    ImageView comment;
    @ViewInject(R.id.iv_star)
    ImageView iv_star;
    @ViewInject(R.id.indicator)
    TabPageIndicator indicator;
    @ViewInject(R.id.pager)
    DisableViewPager pager;
    private FragmentPagerAdapter adapter = null;
    /**
     * Analytics page name; the same string must reach both onPageStart and onPageEnd so the two
     * calls pair up.
     */
    private String mPageName = "云端商品库界面";

    @OnClick(parentId = 2131099662, value = 2131099923)
    public void onbackBtn(View view) {
        finish();
    }

    /**
     * setContentView must come before ViewUtils.inject, because the injected fields are looked up
     * in that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moneyways);
        fhapp.AddActivity(this);
        ViewUtils.inject(this);
        setAnim(true);
        // Users without a complete profile are sent to MemberinfoActivity with a toast. finish()
        // only asks for the activity to close, so the rest of onCreate still runs.
        if (uname_notExisit) {
            baseFunc.ShowMsgST("你的信息尚未完善,快去看看吧");
            baseFunc.GOTOActivity(MemberinfoActivity.class);
            finish();
        }
        headTV.setText("上架商品");
        comment.setVisibility(View.INVISIBLE);
        adapter = new TabAdapter(getSupportFragmentManager(), MoneyWays.this, fhapp);
        // Keeps one page on each side of the current tab alive when the user swipes.
        pager.setOffscreenPageLimit(1);
        pager.setPagingEnabled(true);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(mPageName);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }

    @OnClick(2131100000)
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_star:
                // While the star is up (header selected) a tap opens SeedshopActivity. Otherwise
                // the tap replays the roll-up animation.
                if (headTV.isSelected()) {
                    baseFunc.GOTOActivity(SeedshopActivity.class);
                } else {
                    setAnim(true);
                }
                break;
        }
    }

    /**
     * true plays roll_up and, when it ends, marks the header selected and schedules roll_down
     * after 3000 ms. false plays roll_down and clears the selection when it ends. Fill-after keeps
     * the icon in its final animated position between the two steps.
     */
    private void setAnim(Boolean flag) {
        if (flag) {
            Animation a = AnimationUtils.loadAnimation(mContext, R.anim.roll_up);
            a.setFillEnabled(true);
            a.setFillAfter(true);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    headTV.setSelected(true);
                    // The delay is posted on the icon's own handler, so the roll-down runs on the
                    // UI thread.
                    iv_star.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setAnim(false);
                        }
                    }, 3000);
                }
            });
            iv_star.startAnimation(a);
        } else {
            Animation a = AnimationUtils.loadAnimation(mContext, R.anim.roll_down);
            a.setFillEnabled(true);
            a.setFillAfter(true);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {

                    headTV.setSelected(false);

                }
            });
            iv_star.startAnimation(a);
        }
    }


}
