/*
 * Shows the outcome of a WeChat payment. It builds the result screen, hands its launch intent to
 * the WeChat API and reacts in onResp. On success it reads the pending amount kept on App and
 * posts it to the server on a worker thread. The reply comes back through a Handler that updates
 * the result text and clears the pending amount. onNewIntent sends later intents through the same
 * api, so api must be created in onCreate first.
 */
package com.tellanex.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tellanex.App;
import com.tellanex.R;
import com.tellanex.activity.BaseActivity;
import com.tellanex.activity.CustomAlertDialog;
import com.tellanex.http.HttpUtil;
import com.tellanex.http.json.DecodeJson;
import com.tellanex.utils.StringUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 微信支付结果回调页面
 * 
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";

	/**
	 * Created in onCreate and reused by onNewIntent. handleIntent calls back onReq or onResp on
	 * this activity.
	 */
	private IWXAPI api;

	private CustomAlertDialog alertDialog = null;
	private TextView tvResult;
	private Button back;
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			WXPayEntryActivity.this.finish();
		}
	};

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pay_result);
		TextView tvTitle = (TextView) findViewById(R.id.login_title);
		tvTitle.setText("充值结果提示");

		tvResult = (TextView) this.findViewById(R.id.tv_pay_result);
		back = (Button) this.findViewById(R.id.bt_pay_back);

		back.setOnClickListener(backClickListener);

		// 取出bundle
		Bundle bundle = getIntent().getExtras();
		// A caller may pass text under the "value" extra, which is shown before any WeChat
		// response arrives.
		if (bundle != null) {
			String strValue = bundle.getString("value");
			tvResult.setText(strValue);
		}
		api = WXAPIFactory.createWXAPI(this, APP_ID);

		api.handleIntent(getIntent(), this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Calling setIntent keeps getIntent() current, because this activity instance is reused
		// for the new intent.
		setIntent(intent);
		api.handleIntent(intent, this);

	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// errCode 0 submits the pending amount; an empty pending amount leaves the text unchanged.
		// Codes other than 0, -1 and -2 also change nothing.
		if (resp.errCode == 0) {
			App app = (App) getApplication();
			String pay = app.getWeixinPay();
			if (!StringUtils.isEmpty(pay)) {
				postRecharge(pay);
			}
		} else if (resp.errCode == -1) {
			tvResult.setText("本次充值已取消！如果余额不足请及时充值！");
		} else if (resp.errCode == -2) {
			tvResult.setText("本次充值失败！如果余额不足请及时充值！");
		}
		resp.getType();
	}

	/**
	 * 微信充值 提交充值金额
	 * 
	 * @param weixinpay
	 */
	private void postRecharge(final String weixinpay) {
		// Created in onResp on the UI thread, so handleMessage can update tvResult. A what of 1
		// shows the confirmed amount, and both 0 and -1 show the sync-failure text.
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					// 已确认的充值：清空待付金额，充值界面据此返回结果
					((App) getApplication()).setWeixinPay("");
					tvResult.setText("本次充值金额:" + weixinpay + "元,请检查账户余额！如有疑问请及时联系客服！");
				} else {
					tvResult.setText("本次充值同步失败！请及时联系客服！");
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// 金额无效时不提交也不回调
					if (weixinpay == null || weixinpay.isEmpty() || Float.parseFloat(weixinpay) < 0.009) {
						return;
					}
					String postUrl = "http://api.clinic-escort.example/epz/api/custom/Recharge?";
					NameValuePair namePair = new BasicNameValuePair("amount", weixinpay);
					String result = new String();
					// If the request throws, result stays empty and the failure branch runs.
					try {
						result = HttpUtil.postByHttpClient(WXPayEntryActivity.this, postUrl, namePair);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Success needs a non-empty body whose response code reads exactly "200".
					if (!result.isEmpty() && DecodeJson.instance(WXPayEntryActivity.this).readResCode(result).equals("200")) {
						msg.what = 1;
						msg.obj = DecodeJson.instance(WXPayEntryActivity.this).readRetInfo(result);
					} else {
						msg.what = 0;
						msg.obj = DecodeJson.instance(WXPayEntryActivity.this).readRetInfo(result);
					}
				} catch (Exception e) {
					// Any exception, including a bad number format, is sent as what -1 with the
					// exception in obj.
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

}
