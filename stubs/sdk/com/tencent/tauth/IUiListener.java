/* Stand-in for the QQ SDK (sign-in and share service, not available here): every request answers the listener with onError. */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
