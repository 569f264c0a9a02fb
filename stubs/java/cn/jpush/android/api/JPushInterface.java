/*
 * All four calls have empty bodies, so nothing connects to the push service, unlike JPush, whose
 * init starts it.
 */
package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush's JPushInterface (a push service): the calls the app makes, receiving no
 * pushes.
 */
public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
