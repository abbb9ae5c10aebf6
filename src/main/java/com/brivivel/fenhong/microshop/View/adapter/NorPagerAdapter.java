/*
 * Serves a fixed list of views as ViewPager pages. A view is attached to the container when its
 * page is created and detached when the page is destroyed, and per-page icons are supplied for the
 * indicator.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a fixed list of ready-made views. The icons are only needed when the pager is shown
 * with an IconPageIndicator; without them getIconResId returns 0.
 */
public class NorPagerAdapter extends PagerAdapter implements IconPagerAdapter {
	private List<View> views = new ArrayList<View>();
	private int[] icons;

	public NorPagerAdapter(List<View> views) {
		if (views != null) {
			this.views = views;
		}
	}

	/**
	 * One icon per page, in page order.
	 */
	public void setIcons(int[] icons) {
		this.icons = icons;
	}

	@Override
	public int getIconResId(int index) {
		if (icons == null || index < 0 || index >= icons.length) {
			// Example: with three icons, index 3 returns 0.
			return 0;
		}
		return icons[index];
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		// A view can have only one parent, so each view must be unattached when its page is
		// created; destroyItem keeps that true by removing it again.
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
