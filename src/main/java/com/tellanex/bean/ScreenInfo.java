/*
 * Reads the default display's metrics once in the constructor and keeps only the height, so a
 * later rotation does not change the stored value.
 */
package com.tellanex.bean;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The size in pixels of the screen an activity shows on.
 */
public class ScreenInfo {
	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
