/* Replacement of the RongIM chat client: chat-room text messages through the backend replacement's chat relay. */
package io.rong.imlib;

import android.content.Context;

public class RongIMClient {
	private static Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}
}
