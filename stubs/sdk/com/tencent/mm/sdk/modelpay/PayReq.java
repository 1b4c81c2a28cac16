/* Stand-in for the WeChat SDK (sign-in, share and pay service, not available here): never installed, sends nothing. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign;
}
