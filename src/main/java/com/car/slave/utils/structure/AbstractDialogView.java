/*
 * Wraps this view in a cancelable dialog styled with MyDialog, built once in the constructor.
 * Subclasses show or dismiss it, and can report a result through an optional success callback that
 * the caller sets.
 */
package com.car.slave.utils.structure;

import android.app.Dialog;

import com.car.slave.R;

public abstract class AbstractDialogView extends AbstractView {
    
    private final Dialog dialog;
    
    protected SuccessCallback successCallback;
    
    public AbstractDialogView(AbstractActivity activity) {
        super(activity);
        
        dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.setContentView(this);
        dialog.setCancelable(true);
    }
    
    public void setSuccessCallback(SuccessCallback callback) {
        this.successCallback = callback;
    }
    
    public void invokeSuccessCallback(Object result) {
        if (successCallback != null) {
            successCallback.invoke(result);
        }
    }
    
    public void show() {
        dialog.show();
    }
    
    public void dismiss() {
        // The dismiss call is skipped when the dialog is not on screen, so a second call to
        // dismiss() does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    
    public interface SuccessCallback {
        public void invoke(Object result);
    }
}
