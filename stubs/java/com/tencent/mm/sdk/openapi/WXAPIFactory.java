package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory (a payment service). No payment is made: a pay
 * request is answered unpaid (errCode -2) unless a test has called setPaid(true). The answer
 * reaches the app as WeChat's does, by starting the app's wxapi.WXPayEntryActivity with an intent
 * that handleIntent reads back into a PayResp.
 */
public class WXAPIFactory {
	private static final String EXTRA_TYPE = "wxapi_resp_type";
	private static final String EXTRA_ERRCODE = "wxapi_resp_errcode";
	private static boolean paid = false;

	/** Only tests call this, to have the next pay requests answered as paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(BaseReq req) {
				// A request other than a PayReq gets false here, while the WeChat SDK hands share
				// and login requests on to WeChat as well.
				if (!(req instanceof PayReq)) {
					return false;
				}
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_TYPE, PayResp.TYPE);
				intent.putExtra(EXTRA_ERRCODE, paid ? 0 : -2);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != PayResp.TYPE) {
					return false;
				}
				BaseResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
