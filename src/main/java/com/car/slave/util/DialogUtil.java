/*
 * Builds indeterminate progress dialogs with a default or given message, and dismisses one only
 * while it is showing, so callers can pass a null or already closed dialog without checks.
 */
package com.car.slave.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载提示框：返回的对话框未显示，由调用者show()
 */
public class DialogUtil {

	public static Dialog getProgressDialog(Context context) {
		return getProgressDialog(context, "正在加载...");
	}

	public static Dialog getProgressDialog(Context context, String msg) {
		return getProgressDialog(context, msg, true);
	}

	public static Dialog getProgressDialog(Context context, String msg, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelable);
		// Even a cancelable dialog is not closed by a touch outside it; only the back key closes
		// it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
