/*
 * Base activity for the app's screens. Each instance adds itself to the shared App.activityList in
 * onCreate and removes itself in onDestroy, so the list tracks the screens that are alive.
 * Subclasses also get helpers to check connectivity, read and write cached response text through
 * Cfg, show toasts, and start other activities with or without a result request.
 */
package com.tellanex.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tellanex.App;
import com.tellanex.utils.Cfg;
import com.tellanex.utils.UIHelper;

/**
 * 所有界面的基类：登记到 App.activityList，提供网络判断、缓存、提示与跳转
 */
public class BaseActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added after super.onCreate, and removed again in onDestroy, so an entry exists for as
		// long as the activity does.
		App.activityList.add(this);
	}

	@Override
	protected void onDestroy() {
		App.activityList.remove(this);
		super.onDestroy();
	}

	/**
	 * 当前是否有可用网络
	 */
	public boolean hasNetWork() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and having no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 读取保存的上次返回数据（无网络时使用）
	 */
	public String getCacheStr(String key) {
		// A missing key falls back to the empty default passed here.
		return Cfg.loadStr(this, key, "");
	}

	public void setCacheStr(String key, String value) {
		Cfg.saveStr(this, key, value);
	}

	public void showShortToast(String text) {
		UIHelper.ToastMessage(this, text);
	}

	/**
	 * 关闭进度框：各界面用自己的进度条，这里没有要关闭的
	 */
	public void dismissProgressDialog() {
	}

	public void openActivity(Class<?> pClass) {
		startActivity(new Intent(this, pClass));
	}

	/**
	 * 带参数打开界面并等待返回结果
	 */
	public void openActivity(Class<?> pClass, Bundle pBundle, int requestCode) {
		Intent intent = new Intent(this, pClass);
		// With a null bundle the activity starts with no extras.
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivityForResult(intent, requestCode);
	}

	public void openActivityForResult(Class<?> pClass, int requestCode) {
		startActivityForResult(new Intent(this, pClass), requestCode);
	}

	public void openActivityForResult(Intent intent, Bundle pBundle, int requestCode) {
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 直接结束当前界面
	 */
	public void defaultFinishNotActivityHelper() {
		finish();
	}
}
