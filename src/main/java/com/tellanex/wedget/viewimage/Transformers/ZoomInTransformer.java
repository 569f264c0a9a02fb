/*
 * Scales pages about their centre by their distance from the current page and sets alpha from that
 * scale.
 */
package com.tellanex.wedget.viewimage.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class ZoomInTransformer extends BaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		// Positions -0.5 and 0.5 both give scale 0.5, and position 0 gives full size.
		final float scale = position < 0 ? position + 1f : Math.abs(1f - position);
		ViewHelper.setScaleX(view, scale);
		ViewHelper.setScaleY(view, scale);
		ViewHelper.setPivotX(view, view.getWidth() * 0.5f);
		ViewHelper.setPivotY(view, view.getHeight() * 0.5f);
		// Pages more than one page away get alpha 0; otherwise alpha is 2 minus the scale.
		ViewHelper.setAlpha(view, position < -1f || position > 1f ? 0f : 1f - (scale - 1f));
	}
}
