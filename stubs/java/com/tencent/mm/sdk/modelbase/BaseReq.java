package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseReq (a payment service): the base of the requests the app
 * sends through IWXAPI.sendReq.
 */
public abstract class BaseReq {
}
