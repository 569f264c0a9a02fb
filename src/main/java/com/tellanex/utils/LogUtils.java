/*
 * Passes warning messages straight to Android's Log.w under the given tag.
 */
package com.tellanex.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
