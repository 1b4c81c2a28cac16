/* Stand-in for the Alipay SDK's PayTask (a billing service, not available here): answers every payment
 * unpaid (user cancelled, status 6001), never 9000. Only test code may set it to paid (setPaidForTest). */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	/** For tests only: whether the next payments are answered as paid. */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	/** Blocks like the real call; answers "resultStatus={..};memo={..};result={..}". */
	public String pay(String orderInfo, boolean showLoading) {
		if (paid)
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
