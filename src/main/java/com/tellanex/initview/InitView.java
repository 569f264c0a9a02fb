/*
 * Shared setup for list screens, reached through one lazily made instance: the first instance()
 * call creates it and later calls return the same one.
 */
package com.tellanex.initview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

/**
 * 列表界面的公共初始化
 */
public class InitView {
	private static InitView initView;

	public static InitView instance() {
		if (initView == null) {
			initView = new InitView();
		}
		return initView;
	}

	/**
	 * 下拉刷新的进度颜色
	 */
	public void initSwipeRefreshLayout(SwipeRefreshLayout swipeLayout) {
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}

	/**
	 * 列表的分隔线和背景
	 */
	public void initListView(ListView listView, Context context) {
		// A transparent cache color hint stops the list from painting a solid color behind rows
		// while it scrolls, so its own background shows; dividers are 1 pixel high.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDividerHeight(1);
	}
}
