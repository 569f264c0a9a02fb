/*
 * Adds no fields to BaseResp, while the SDK's PayResp also carries prepayId, returnKey and
 * extData.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's PayResp (a payment service): the answer to a PayReq.
 */
public class PayResp extends BaseResp {
	public static final int TYPE = 5;

	@Override
	public int getType() {
		return TYPE;
	}
}
