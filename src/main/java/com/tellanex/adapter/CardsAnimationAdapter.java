/*
 * Wraps another BaseAdapter and returns two animators for the listviewanimations library to play
 * on each row as it appears.
 */
package com.tellanex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Shows each new row like a card dealt onto the list: it rises from below while tilting flat.
 */
public class CardsAnimationAdapter extends AnimationAdapter {
	/**
	 * Rows start 300 pixels below their place, tilted 15 degrees about the X axis, and both values
	 * animate to 0.
	 */
	private static final float TRANSLATION_Y = 300f;
	private static final float ROTATION_X = 15f;

	public CardsAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}

	@Override
	public Animator[] getAnimators(ViewGroup parent, View view) {
		return new Animator[] { ObjectAnimator.ofFloat(view, "translationY", TRANSLATION_Y, 0),
				ObjectAnimator.ofFloat(view, "rotationX", ROTATION_X, 0) };
	}
}
