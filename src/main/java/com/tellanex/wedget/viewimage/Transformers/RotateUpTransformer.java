/*
 * Tilts each page about its top-centre point by -15 degrees per page of offset, with horizontal
 * translation kept at zero.
 */
package com.tellanex.wedget.viewimage.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class RotateUpTransformer extends BaseTransformer {

	private static final float ROT_MOD = -15f;

	@Override
	protected void onTransform(View page, float position) {
		final float width = page.getWidth();
		// Position 1 gives -15 degrees; position -0.5 gives 7.5.
		final float rotation = ROT_MOD * position;

		ViewHelper.setPivotX(page, width * 0.5f);
		ViewHelper.setPivotY(page, 0.0f);
		ViewHelper.setTranslationX(page, 0.0f);
		ViewHelper.setRotation(page, rotation);
	}

	/**
	 * Overrides the base hook so paging is reported as enabled.
	 */
	@Override
	protected boolean isPagingEnabled() {
		return true;
	}
}
