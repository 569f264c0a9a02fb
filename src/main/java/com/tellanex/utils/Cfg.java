/*
 * Reads, writes and removes string settings in one private SharedPreferences file named by
 * PREFS_NAME; every call looks the file up again through the context.
 */
package com.tellanex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的设置（SharedPreferences中的字符串）
 */
public class Cfg {
	private static final String PREFS_NAME = "epz_cfg";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String loadStr(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static void saveStr(Context context, String key, String value) {
		// commit writes to storage before returning, so the value is saved by the time the call
		// ends.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void deleteStr(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}
}
