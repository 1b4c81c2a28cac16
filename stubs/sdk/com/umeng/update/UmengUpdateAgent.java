/* Stand-in for the Umeng SDK (analytics and update check): does nothing. */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void update(Context context) {
	}
}
