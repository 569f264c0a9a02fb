/*
 * Static wrappers over android.util.Base64 where the flag decides line breaks; decodeLines throws
 * IllegalArgumentException on malformed input.
 */
package com.tellanex.bean;

import android.util.Base64;

/**
 * Base64编码解码，交给 android.util.Base64 处理
 */
public class Base64Coder {

	/** 编码为不换行的Base64字符 */
	public static char[] encode(byte[] in) {
		return Base64.encodeToString(in, Base64.NO_WRAP).toCharArray();
	}

	/** 编码为每76个字符换行的Base64文本 */
	public static String encodeLines(byte[] in) {
		return Base64.encodeToString(in, Base64.DEFAULT);
	}

	/** 解码Base64文本，忽略其中的换行 */
	public static byte[] decodeLines(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}
}
