package com.brivivel.fenhong.microshop.View.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the chat emoji panel: each page is one ready-made face grid.
 */
public class FacePageAdapter extends PagerAdapter {
	private List<View> views = new ArrayList<View>();

	public FacePageAdapter(List<View> views) {
		if (views != null) {
			this.views = views;
		}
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
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
