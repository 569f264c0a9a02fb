/*
 * Static entry points for network work. The GET and POST helpers pass the context, address and
 * name-value pairs straight to CustomHttpClient, return its text and let its exceptions through.
 * isWifiDataEnable checks the current connection.
 */
package com.tellanex.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.NameValuePair;

/**
 * 网络请求入口：交给 CustomHttpClient 处理
 */
public class HttpUtil {

	/**
	 * GET请求，参数依次接在地址后
	 */
	public static String getByHttpClient(Context context, String url, NameValuePair... nameValuePairs) throws Exception {
		return CustomHttpClient.getFromWebByHttpClient(context, url, nameValuePairs);
	}

	/**
	 * POST请求，参数以表单提交
	 */
	public static String postByHttpClient(Context context, String url, NameValuePair... nameValuePairs) throws Exception {
		return CustomHttpClient.PostFromWebByHttpClient(context, url, nameValuePairs);
	}

	/**
	 * WIFI或移动数据网络是否已连接
	 */
	public static boolean isWifiDataEnable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Only a connected Wi-Fi or mobile network counts; no connectivity service, no active
		// network, or another kind such as Ethernet gives false.
		return info != null && info.isConnected()
				&& (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE);
	}
}
