/*
 * Wraps this view in its own cancelable Dialog using the MyDialog style, built once in the
 * constructor. Callers can show the dialog, dismiss it, or reach it directly.
 */
package com.car.slave.base;

import android.app.Dialog;

import com.car.slave.R;

/**
 * A view shown as a dialog.
 */
public abstract class CzlBaseDialogView extends CzlBaseView {

	private final Dialog dialog;

	public CzlBaseDialogView(CzlBaseActivity activity) {
		super(activity);
		dialog = new Dialog(activity, R.style.MyDialog);
		dialog.setContentView(this);
		dialog.setCancelable(true);
	}

	public Dialog getDialog() {
		return dialog;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		// Dismissing only while the dialog is showing makes a second dismiss call do nothing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
