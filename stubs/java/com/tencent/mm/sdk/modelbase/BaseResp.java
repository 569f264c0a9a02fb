/*
 * Carries only errCode and getType, unlike the SDK's BaseResp, which also has errStr, transaction
 * and openId.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseResp (a payment service): the answer handed to
 * IWXAPIEventHandler.onResp; errCode 0 is success.
 */
public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
