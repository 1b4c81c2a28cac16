/* Stand-in for the WeChat SDK (sign-in, share and pay service, not available here): never installed, sends nothing. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
