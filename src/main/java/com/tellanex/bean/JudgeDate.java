/*
 * A single static check that combines non-lenient SimpleDateFormat parsing with a full-length
 * test.
 */
package com.tellanex.bean;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Checks a date text against a SimpleDateFormat pattern.
 */
public class JudgeDate {

	/**
	 * True only when the whole text reads as a real date in the pattern; "2015年02月30日" fails
	 * "yyyy年MM月dd日".
	 */
	public static boolean isDate(String date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		// Parsing with a ParsePosition returns null instead of throwing, and the index check
		// rejects trailing text such as an extra letter after a valid date.
		return format.parse(date, position) != null && position.getIndex() == date.length();
	}
}
