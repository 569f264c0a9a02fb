/*
 * Holds only appId; the SDK's PayReq also carries partnerId, prepayId, nonceStr, timeStamp,
 * packageValue and sign.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's PayReq (a payment service): a pay request for the app id.
 */
public class PayReq extends BaseReq {
	public String appId;
}
