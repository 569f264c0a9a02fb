package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for umeng analytics' MobclickAgent (an analytics service): the calls the app makes,
 * recording nothing.
 */
public class MobclickAgent {

	/**
	 * umeng's MobclickAgent counts a session start here; this body is empty.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}
}
