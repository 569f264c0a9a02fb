package com.tellanex.wedget.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.tellanex.wedget.slidingmenu.SlidingMenu;

/**
 * 侧边栏基类
 *
 */
public interface SlidingActivityBase {
	/**
	 * 显示后面view
	 */
	public void showMenu();

	/**
	 * 显示后面view
	 */
	public void showSecondaryMenu();

	/**
	 * 显示主要内容
	 */
	public void showContent();

	public SlidingMenu getSlidingMenu();

	public void toggle();

	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	public void setBehindContentView(View view);

	public void setBehindContentView(int layoutResID);

	public void setSlidingActionBarEnabled(boolean b);
}
