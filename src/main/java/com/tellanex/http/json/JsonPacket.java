/*
 * Base for JSON readers that hold a Context; its getters read one field and return a fallback
 * instead of throwing.
 */
package com.tellanex.http.json;

import android.content.Context;

import org.json.JSONObject;

/**
 * JSON解析基类：按名称读取节点，节点不存在时返回空值
 */
public class JsonPacket {
	protected Context context;

	public JsonPacket(Context context) {
		this.context = context;
	}

	/**
	 * 读取文本节点，不存在或为null时返回空串
	 */
	public String getString(String key, JSONObject jsonObject) {
		// The isNull check is needed because optString turns a JSON null into the text "null".
		return jsonObject.isNull(key) ? "" : jsonObject.optString(key, "");
	}

	/**
	 * 读取整数节点，不存在或不是数字时返回0
	 */
	public int getInt(String key, JSONObject jsonObject) {
		return jsonObject.optInt(key, 0);
	}
}
