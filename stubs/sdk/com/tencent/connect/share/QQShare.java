/* Stand-in for the QQ SDK (sign-in and share service, not available here): every request answers the listener with onError. */
package com.tencent.connect.share;

public class QQShare {
	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
}
