/* Stand-in for the QQ SDK (sign-in and share service, not available here): every request answers the listener with onError. */
package com.tencent.connect.common;

public class Constants {
	public static final int REQUEST_QQ_SHARE = 10103;
}
