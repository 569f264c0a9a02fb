/*
 * Leaves pages to the left in place and shifts pages on the right back by their offset, so they
 * appear stacked underneath.
 */
package com.tellanex.wedget.viewimage.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class StackTransformer extends BaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		ViewHelper.setTranslationX(view, position < 0 ? 0f : -view.getWidth() * position);
	}

}
