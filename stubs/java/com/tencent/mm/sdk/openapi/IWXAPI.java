/*
 * Declares only sendReq and handleIntent; the SDK's IWXAPI also has registerApp, isWXAppInstalled,
 * openWXApp and more.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's IWXAPI (a payment service): sends requests and reads answers
 * back from the intent that starts the app's wxapi screen.
 */
public interface IWXAPI {

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
