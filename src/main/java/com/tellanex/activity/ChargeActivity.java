/*
 * Recharge screen. It shows the logged-in account, checks the entered amount, stores it in App as
 * the pending WeChat payment, and sends a pay request through the WeChat SDK. If the screen
 * resumes after a request was sent and App no longer holds a pending amount, it finishes with
 * result code 1.
 */
package com.tellanex.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.tellanex.App;
import com.tellanex.R;
import com.tellanex.utils.StringUtils;
import com.tellanex.utils.UIHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 充值：输入金额后发起微信支付，支付结果由 WXPayEntryActivity 处理
 */
@EActivity(R.layout.activity_recharge)
public class ChargeActivity extends BaseActivity {
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	@ViewById(R.id.tv_charge_account)
	protected TextView tvAccount;
	@ViewById(R.id.tv_charge_fee)
	protected EditText etFee;
	/** 已发起微信支付；WXPayEntryActivity 在服务器确认后清空 App 中的待付金额 */
	private boolean paying = false;

	@AfterViews
	public void initView() {
		((TextView) findViewById(R.id.login_title)).setText("充值");
		tvAccount.setText(((App) getApplication()).getLoginInfo().getAccount());
	}

	@Click(R.id.user_info_weixin)
	public void onWeixinPay() {
		String amount = etFee.getText().toString().trim();
		if (StringUtils.isEmpty(amount)) {
			UIHelper.ToastMessage(this, "请输入充值金额");
			return;
		}
		float fee = 0;
		try {
			fee = Float.parseFloat(amount);
		} catch (NumberFormatException e) {
		}
		// Unparsable text leaves fee at 0, and the negated test also rejects negatives and NaN, so
		// "abc", "-5" and "0" all get this toast.
		if (!(fee > 0)) {
			UIHelper.ToastMessage(this, "请输入正确的充值金额");
			return;
		}
		((App) getApplication()).setWeixinPay(amount);
		paying = true;
		IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
		PayReq req = new PayReq();
		req.appId = APP_ID;
		api.sendReq(req);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// paying keeps an ordinary resume, one before any request was sent, from closing the
		// screen.
		if (paying && StringUtils.isEmpty(((App) getApplication()).getWeixinPay())) {
			setResult(1);
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
