/*
 * Keeps one loading dialog for the whole app in a static field. start replaces the current dialog,
 * and stop dismisses it when possible and clears the field. Because the dialog is not cancelable,
 * the back key cannot close it; only stopProgressDialog can.
 */
package tv.drarazo.LiveStores.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import tv.drarazo.LiveStores.R;

/**
 * 加载中对话框
 */
public class CustomDialog extends Dialog {
	private static CustomDialog progressDialog;

	public CustomDialog(Context context) {
		super(context, R.style.MyDialogStyle);
	}

	public static void startProgressDialog(Context context, String msg) {
		// Stopping first means an earlier dialog is not left on screen with nothing referring to
		// it.
		stopProgressDialog();
		progressDialog = new CustomDialog(context);
		if (context instanceof Activity) {
			progressDialog.setOwnerActivity((Activity) context);
		}
		progressDialog.setContentView(R.layout.uc_custom_dialog);
		((TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg)).setText(msg);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void stopProgressDialog() {
		if (progressDialog != null) {
			Activity owner = progressDialog.getOwnerActivity();
			// 所属界面已销毁时窗口已随之移除,不能再dismiss
			if (progressDialog.isShowing() && (owner == null || !owner.isDestroyed())) {
				progressDialog.dismiss();
			}
			// The field is cleared even when dismiss is skipped, so the next start begins fresh.
			// Activity.isDestroyed needs API level 17.
			progressDialog = null;
		}
	}
}
