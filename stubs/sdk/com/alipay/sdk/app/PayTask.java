/* Stand-in for the Alipay SDK's PayTask (a billing service, not available here): answers every payment
 * unpaid (user cancelled, status 6001), never 9000. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Blocks like the real call; answers "resultStatus={..};memo={..};result={..}". */
	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
