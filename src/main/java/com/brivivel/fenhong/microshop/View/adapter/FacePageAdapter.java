/*
 * Adds nothing to NorPagerAdapter; each given view becomes one page, in list order.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.view.View;

import java.util.List;

/**
 * Pages of the chat emoji panel: each page is one ready-made face grid.
 */
public class FacePageAdapter extends NorPagerAdapter {

	public FacePageAdapter(List<View> views) {
		super(views);
	}
}
