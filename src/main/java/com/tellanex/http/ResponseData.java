package com.tellanex.http;

/**
 * 服务器端返回的数据
 * 
 */
public interface ResponseData {
	/**
	 * 
	 * @desc 获取返回的结果
	 * @param code
	 *            返回调用的标识code
	 * @param str
	 *            返回的结果数据
	 */
	public void getResponseData(int code, String str);
}
