/*
 * Keeps at most one static progress dialog; showing a new one first dismisses the old. init must
 * run earlier so titleStrId holds a string resource id for the title.
 */
package tv.drarazo.LiveStores.Lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局的处理中对话框
 */
public class DialogTools {
	private static int okStrId, cancelStrId, titleStrId;
	private static ProgressDialog processDialog;

	public static void init(int okId, int cancelId, int titleId) {
		okStrId = okId;
		cancelStrId = cancelId;
		titleStrId = titleId;
	}

	public static void showProcessDialog(Context context) {
		dismissProcessDialog();
		processDialog = new ProgressDialog(context);
		if (context instanceof Activity) {
			processDialog.setOwnerActivity((Activity) context);
		}
		processDialog.setTitle(titleStrId);
		processDialog.setMessage("处理中...");
		// Not cancelable, so the dialog stays until dismissProcessDialog is called.
		processDialog.setCancelable(false);
		processDialog.show();
	}

	public static void dismissProcessDialog() {
		if (processDialog != null) {
			Activity owner = processDialog.getOwnerActivity();
			// 所属界面已销毁时窗口已随之移除,不能再dismiss
			if (processDialog.isShowing() && (owner == null || !owner.isDestroyed())) {
				processDialog.dismiss();
			}
			// The reference is cleared even when dismiss is skipped, so a later call does nothing.
			processDialog = null;
		}
	}
}
