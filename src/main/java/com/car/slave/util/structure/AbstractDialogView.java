/*
 * Base for custom views that show themselves as the content of a cancelable Dialog in the MyDialog
 * style and can report a result to an optional SuccessCallback.
 */
package com.car.slave.util.structure;

import android.app.Dialog;

import com.car.slave.R;

/**
 * View形式的Dialog
 * 
 */
public abstract class AbstractDialogView extends AbstractView {

	private final Dialog dialog;

	public AbstractDialogView(AbstractActivity activity) {
		super(activity);
		// One Dialog is created per view and reused each time show is called.
		dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(this);
		dialog.setCancelable(true);
	}

	protected SuccessCallback successCallback;

	public void setSuccessCallback(SuccessCallback successCallback) {
		this.successCallback = successCallback;
	}

	public void invokeSuccessCallback(Object obj) {
		// With no callback set, the result is dropped.
		if (successCallback != null) {
			successCallback.invoke(obj);
		}
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		// The guard makes dismiss do nothing when the dialog is not showing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public interface SuccessCallback {
		void invoke(Object result);
	}
}
