/*
 * Home screen. It sets the title and marks the home footer icon selected with drawable level 1,
 * then routes taps to the appointment, order list and user screens. The header opens a ShareDialog
 * whose listener dismisses it and then passes the saved share text to the system chooser.
 */
package com.tellanex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellanex.App;
import com.tellanex.R;
import com.tellanex.bean.VersionInfo;
import com.tellanex.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * 首页：立即预约、分享和底部导航
 */
@EActivity(R.layout.activity_home)
public class HomeActivity extends BaseActivity {
	/**
	 * Kept in a field so the anonymous listener built in onShare can dismiss the dialog it belongs
	 * to.
	 */
	private ShareDialog shareDialog;

	@AfterViews
	public void initView() {
		((TextView) findViewById(R.id.login_title)).setText(R.string.head_home_page_title);
		((ImageView) findViewById(R.id.footer_home)).getDrawable().setLevel(1);
	}

	@Click(R.id.img_appoint)
	public void onAppoint() {
		openActivity(NowAppointActivity_.class);
	}

	@Click(R.id.home_footer_order)
	public void onOrder() {
		startActivity(new Intent(this, MainOrderListActivity_.class));
	}

	@Click(R.id.footer_me)
	public void onMe() {
		startActivity(new Intent(this, UserInfoActivity.class));
	}

	@Click(R.id.home_head)
	public void onShare() {
		shareDialog = new ShareDialog(this, R.style.alert_dialog_style, new ShareDialog.LeaveMyDialogListener() {
			public void onClick(View view) {
				shareDialog.dismiss();
				share();
			}
		});
		shareDialog.show();
	}

	/**
	 * 把保存的版本信息中的分享标题、内容和链接交给系统分享
	 */
	private void share() {
		VersionInfo ver = ((App) getApplication()).getLoginInfo().getVerInfo();
		// Without version info there is nothing to share, so the user gets a toast instead of an
		// empty chooser.
		if (ver == null) {
			UIHelper.ToastMessage(this, "暂无分享内容");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, ver.getShareTitle());
		// Content and link go into one text extra separated by a space, because a text/plain
		// ACTION_SEND carries a single body.
		intent.putExtra(Intent.EXTRA_TEXT, ver.getShareContent() + " " + ver.getShareUrl());
		startActivity(Intent.createChooser(intent, getString(R.string.share)));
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
