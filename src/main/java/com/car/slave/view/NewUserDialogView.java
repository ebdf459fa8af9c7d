/*
 * Shows a dialog with a cancel and a confirm button, and touching outside it does not close it.
 * Both buttons close the dialog, and confirm also calls back a listener if one was set. The
 * buttons looked up in initView are the same ones initViewListener wires, so that lookup has to
 * run before the listeners are attached.
 */
package com.car.slave.view;

import android.view.View;
import android.widget.Button;

import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseDialogView;

public class NewUserDialogView extends CzlBaseDialogView {
    private Button mCancel ;
    private Button mConfirm ;

    private backCallBack mListener ;

    public NewUserDialogView(final CzlBaseActivity activity) {
        super(activity);
        init(R.layout.view_new_user_dialog);
    }

    public interface backCallBack {
        void back() ;
    }

    public void setmListener(backCallBack l) {
        mListener = l ;
    }

    @Override
    public void initView() {
        mCancel = (Button) findViewById(R.id.cancel);
        mConfirm = (Button) findViewById(R.id.confirm);
    }

    @Override
    public void initViewData() {
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void initViewListener() {
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs. With no listener set, confirm
                // acts just like cancel.
                dismiss();
                if( mListener != null) {
                    mListener.back();
                }
            }
        });
    }
}
