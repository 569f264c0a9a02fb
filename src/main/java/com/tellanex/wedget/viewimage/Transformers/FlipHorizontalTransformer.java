/*
 * Flips pages about their vertical centre line at 180 degrees per page of offset, hiding a page
 * once it turns past 90 degrees.
 */
package com.tellanex.wedget.viewimage.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class FlipHorizontalTransformer extends BaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		float rotation = 180f * position;
		// At position 0.6 the rotation is 108, so alpha becomes 0.
		ViewHelper.setAlpha(view, rotation > 90f || rotation < -90f ? 0 : 1);
		ViewHelper.setPivotY(view, view.getHeight() * 0.5f);
		ViewHelper.setPivotX(view, view.getWidth() * 0.5f);
		ViewHelper.setRotationY(view, rotation);
	}

}
