/*
 * Order list screen with two fragments in one container: current orders shown and history orders
 * hidden. The radio group switches between them by showing one and hiding the other in a single
 * transaction, so both keep their loaded data. The fragments call back here to open order details
 * and to remove a cancelled order. Result code 1 from the details screen reloads both lists.
 */
package com.tellanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tellanex.R;
import com.tellanex.fragment.HistoryOrderFragment;
import com.tellanex.fragment.HistoryOrderFragment_;
import com.tellanex.fragment.OrderFragment;
import com.tellanex.fragment.OrderFragment_;
import com.tellanex.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 订单列表：当前订单和历史订单两个标签
 */
@EActivity(R.layout.activity_video)
public class MainOrderListActivity extends BaseActivity {
	@ViewById(R.id.radiogroup)
	protected RadioGroup rgTabs;
	private OrderFragment orderFragment;
	private HistoryOrderFragment historyFragment;

	@AfterViews
	public void initView() {
		((TextView) findViewById(R.id.login_title)).setText("我的订单");
		((ImageView) findViewById(R.id.footer_order)).getDrawable().setLevel(1);
		orderFragment = new OrderFragment_();
		historyFragment = new HistoryOrderFragment_();
		// Both fragments are added once and only shown or hidden afterwards, so switching tabs
		// never recreates them.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.childFragmentLayout, orderFragment)
				.add(R.id.childFragmentLayout, historyFragment)
				.hide(historyFragment).commit();
		rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than video_redian selects the history tab.
				boolean now = checkedId == R.id.video_redian;
				FragmentManager fm = getSupportFragmentManager();
				fm.beginTransaction().show(now ? orderFragment : historyFragment)
						.hide(now ? historyFragment : orderFragment).commit();
			}
		});
		// 预约成功后带来的提示信息
		String prromit = getIntent().getStringExtra("prromit");
		// An absent or empty extra shows no dialog.
		if (!StringUtils.isEmpty(prromit)) {
			new SysPromitDialog(this, R.style.alert_dialog_style,
					getString(R.string.system_promt_title), prromit).show();
		}
	}

	/**
	 * 打开订单详情，type 1为当前订单 0为历史订单
	 */
	public void openOrderInfo(Bundle bundle, int type) {
		// type is sent as the request code; onActivityResult looks only at the result code.
		openActivity(OrderInfoActivity_.class, bundle, type);
	}

	/**
	 * 从当前订单列表中去掉已取消的订单
	 */
	public void delOrder(String id) {
		// Only the current-order fragment changes; the history list is not reloaded here.
		orderFragment.delOrder(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 详情中取消或评价了订单，两个列表都重新加载
		if (resultCode == 1) {
			orderFragment.onRefresh();
			historyFragment.onRefresh();
		}
	}

	@Click(R.id.home_footer_home)
	public void onHome() {
		startActivity(new Intent(this, HomeActivity_.class));
	}

	@Click(R.id.footer_me)
	public void onMe() {
		startActivity(new Intent(this, UserInfoActivity.class));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
