/*
 * Lenient conversions from text: blank checks, number and boolean parsing that fall back to
 * defaults, and conversion between Chinese date text and Unix seconds, always read in GMT+8.
 */
package com.tellanex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 字符串操作工具类
 */
public class StringUtils {
	/** 时间均按北京时间处理 */
	private static final TimeZone BEIJING = TimeZone.getTimeZone("GMT+8");

	/**
	 * 判断字符串是否为空：null、空串或只含空白
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	/**
	 * 字符串转整数，失败时返回默认值
	 */
	public static int toInt(String str, int defValue) {
		try {
			// trim lets " 42 " give 42; null, "4a" or a value beyond int range such as
			// "3000000000" throws inside and falls through to defValue.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
		}
		return defValue;
	}

	/**
	 * 对象转整数，失败时返回0
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		return toInt(obj.toString(), 0);
	}

	/**
	 * 字符串转长整数，失败时返回0
	 */
	public static long toLong(String obj) {
		try {
			return Long.parseLong(obj.trim());
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * 字符串转布尔值，只有"true"（不分大小写）为真
	 */
	public static boolean toBool(String b) {
		// " TRUE " gives true; "yes" or "1" gives false.
		return b != null && Boolean.parseBoolean(b.trim());
	}

	/**
	 * 中文日期文本（yyyy年MM月dd日 HH时mm分ss秒）转为Unix秒数的文本，解析失败时返回空串
	 */
	public static String getTime(String user_time) {
		try {
			// A fresh SimpleDateFormat per call shares no parser state between threads; text
			// without the seconds part fails to parse and gives "".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
			sdf.setTimeZone(BEIJING);
			Date d = sdf.parse(user_time);
			return String.valueOf(d.getTime() / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Unix秒数按指定格式转为日期文本
	 */
	public static String longToDateTime(long seconds, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(BEIJING);
		// seconds * 1000 is long arithmetic; 0 shows as 08:00 on the epoch's day in GMT+8.
		return sdf.format(new Date(seconds * 1000));
	}
}
