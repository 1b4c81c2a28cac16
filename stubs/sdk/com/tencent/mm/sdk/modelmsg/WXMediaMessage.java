/* Stand-in for the WeChat SDK (sign-in, share and pay service, not available here): never installed, sends nothing. */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public String title;
	public String description;
	public WXVideoObject mediaObject;

	public WXMediaMessage(WXVideoObject object) {
		mediaObject = object;
	}
}
