/*
 * Base for ViewPager page transformers. transformPage always resets the page in onPreTransform
 * before the subclass's onTransform, so an effect never builds on the previous frame's values.
 */
package com.tellanex.wedget.viewimage.Transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Base of the page transformers: each page is first put back to its plain state, then the
 * subclass's onTransform applies its effect. position is -1 for the page left of the shown one, 0
 * for the shown page and 1 for the page right of it.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

	protected abstract void onTransform(View view, float position);

	@Override
	public void transformPage(View view, float position) {
		onPreTransform(view, position);
		onTransform(view, position);
	}

	/**
	 * False keeps every page in place, over the shown one, so the effect alone makes the change;
	 * true lets the pages slide as usual.
	 */
	protected boolean isPagingEnabled() {
		return false;
	}

	protected void onPreTransform(View view, float position) {
		ViewHelper.setRotation(view, 0);
		ViewHelper.setRotationX(view, 0);
		ViewHelper.setRotationY(view, 0);
		ViewHelper.setScaleX(view, 1);
		ViewHelper.setScaleY(view, 1);
		ViewHelper.setPivotX(view, view.getWidth() * 0.5f);
		ViewHelper.setPivotY(view, view.getHeight() * 0.5f);
		ViewHelper.setTranslationY(view, 0);
		// Undoes the pager's slide: a 400-pixel page at position 0.5 gets -200, which holds it
		// where the shown page is.
		ViewHelper.setTranslationX(view, isPagingEnabled() ? 0f : -view.getWidth() * position);
		// Pages at or beyond -1 and 1 are hidden; every page between them is fully opaque until
		// onTransform changes it.
		ViewHelper.setAlpha(view, position <= -1f || position >= 1f ? 0f : 1f);
	}
}
