/*
 * Sets each page's alpha from its scroll position. Pages more than one page away are set to 0.6,
 * and nearer pages fade linearly as they move off centre.
 */
package com.tellanex.wedget.viewimage.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * 淡入淡出滑动动画类
 *
 */
public class FadeTransformer extends BaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		// For example, position -0.25 gives alpha 0.75, and 0.4 gives 0.6.
		if (position < -1 || position > 1) {
			ViewHelper.setAlpha(view, 0.6f);

		} else if (position <= 0 || position <= 1) {
			// Fade the page out the further it is from the center
			ViewHelper.setAlpha(view, position <= 0 ? position + 1 : 1 - position);
		} else if (position == 0) {
			ViewHelper.setAlpha(view, 1);
		}
	}

}
