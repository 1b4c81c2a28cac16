package tv.drarazo.LiveStores.UI;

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
		stopProgressDialog();
		progressDialog = new CustomDialog(context);
		progressDialog.setContentView(R.layout.uc_custom_dialog);
		((TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg)).setText(msg);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void stopProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}
}
