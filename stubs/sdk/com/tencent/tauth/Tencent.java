/* Stand-in for the QQ SDK (sign-in and share service, not available here): every request answers the listener with onError. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
	private static final UiError NOT_AVAILABLE = new UiError();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return false;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		listener.onError(NOT_AVAILABLE);
		return -1;
	}

	public void logout(Context context) {
	}

	public void setAccessToken(String token, String expiresIn) {
	}

	public void setOpenId(String openId) {
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(NOT_AVAILABLE);
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
