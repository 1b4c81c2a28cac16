package tv.drarazo.LiveStores.Lib;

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
		processDialog.setTitle(titleStrId);
		processDialog.setMessage("处理中...");
		processDialog.setCancelable(false);
		processDialog.show();
	}

	public static void dismissProcessDialog() {
		if (processDialog != null) {
			if (processDialog.isShowing()) {
				processDialog.dismiss();
			}
			processDialog = null;
		}
	}
}
