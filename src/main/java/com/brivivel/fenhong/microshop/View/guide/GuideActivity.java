/*
 * Hosts five intro pages in a ViewPager with an icon indicator. init builds the five page objects,
 * and each one inflates its own view. initView puts those views into a pager adapter and wires the
 * indicator. A page-change listener replays the entry animation of pages 0 to 3 when they are
 * selected, and finish adds a fade-out exit.
 */
package com.brivivel.fenhong.microshop.View.guide;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.NorPagerAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity{
	
	@ViewInject(R.id.indicator)
	IconPageIndicator indicator;
	@ViewInject(R.id.pager)
	ViewPager pager;
	private Guide_1 mGuide_1;
	private Guide_2 mGuide_2;
	private Guide_3 mGuide_3;
	private Guide_4 mGuide_4;
	private Guide_5 mGuide_5;
	
	@Override
	public void init() {
		// Assigned before super.init(), so any use inside the base init already sees true.
		notExitFlag=true;
		super.init();
		setContentView(R.layout.activity_guide);
		fhapp.AddActivity(this);
		// Fills the @ViewInject fields; it must follow setContentView so that the indicator and
		// pager ids resolve.
		ViewUtils.inject(this);
		
		mGuide_1=new Guide_1(mContext);
		mGuide_2=new Guide_2(mContext);
		mGuide_3=new Guide_3(mContext);
		mGuide_4=new Guide_4(mContext);
		mGuide_5=new Guide_5(mContext);
		
		initView();
	}
	
	
	
	private void initView() {	
		ArrayList<View> views=new ArrayList<>();
		views.add(mGuide_1.getView());
		views.add(mGuide_2.getView());
		views.add(mGuide_3.getView());
		views.add(mGuide_4.getView());
		views.add(mGuide_5.getView());
		
		NorPagerAdapter adapter=new NorPagerAdapter(views);
		// Gives one icon per page, five in all, matching the five views added above.
		adapter.setIcons(new int[]{R.drawable.selector_icons_indicator,R.drawable.selector_icons_indicator
				,R.drawable.selector_icons_indicator,R.drawable.selector_icons_indicator,R.drawable.selector_icons_indicator});
		
		
		pager.setAdapter(adapter);
		
		
		// The listener is set on the indicator rather than the pager; once bound, the indicator
		// passes the pager's page events on to it.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Index 4 has no case because Guide_5 has no entry animation.
				switch (position) {
				case 0:
					mGuide_1.initView();
					break;
				case 1:
					mGuide_2.initView();
					break;
				case 2:
					mGuide_3.initView();
					break;
				case 3:
					mGuide_4.initView();
					break;
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		// Must come after pager.setAdapter, because the indicator builds its icons from the
		// pager's adapter.
		indicator.setViewPager(pager);
		
	}



	@Override
	public void finish() {
		super.finish();
		//页面退场动画
		overridePendingTransition(0, R.anim.anim_fadeout);
	}
}
