package com.tellanex.wedget.viewimage.Animations;

import android.view.View;

/**
 * viewPager 动画方法接口类
 *
 */
public interface BaseAnimationInterface {

	/**
	 * 页面执行的动画
	 * 
	 * @param view
	 */
	public void onNextItemAppear(View view);

	/**
	 * 操作之前的首次显示页面
	 * 
	 * @param view
	 */
	public void onPrepareNextItemShowInScreen(View view);

	/**
	 * 当前的view页面消失
	 * 
	 * @param view
	 */
	public void onCurrentItemDisappear(View view);

	/**
	 * 此方法执行在当前view消失之前
	 * 页面滑走的时候执行的方法
	 * @param view
	 */
	public void onPrepareCurrentItemLeaveScreen(View view);

}
