/*
 * Supplies the two animators that the list animation library plays on a row when it first appears.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Card-style entrance for list rows: each new row slides up from below the list while tilting
 * back flat. Needs setAbsListView before use, as every AnimationAdapter does.
 */
public class CardsAnimationAdapter extends AnimationAdapter {
	private static final float START_ROTATION_X = 15f;

	public CardsAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}

	@Override
	public Animator[] getAnimators(ViewGroup parent, View view) {
		// Starts one list height below its place; a list not yet laid out falls back to the row's
		// own height.
		float distance = parent.getHeight() > 0 ? parent.getHeight() : view.getHeight();
		// For a list 800 px tall, the row begins 800 px lower and tilted 15 degrees about its X
		// axis. Both values run to 0 together, so the row ends flat in its place.
		ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", distance, 0);
		ObjectAnimator rotationX = ObjectAnimator.ofFloat(view, "rotationX", START_ROTATION_X, 0);
		return new Animator[] { translationY, rotationX };
	}
}
