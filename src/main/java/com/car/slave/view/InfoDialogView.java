/*
 * Shows a dialog with a message and a confirm button that runs an optional callback and then
 * closes. The message is stored first, initView and initViewData fill the layout from it, and
 * initViewListener wires the button.
 */
package com.car.slave.view;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractDialogView;

@SuppressLint("ViewConstructor")
public class InfoDialogView extends AbstractDialogView {

    private String message;

    private Button mConfirm; // 确定

    public InfoDialogView(AbstractActivity activity, String message) {
        super(activity);
        // Assigned before init(...) so the text is already set when initViewData reads it during
        // setup.
        this.message = message;
        init(R.layout.dialog_view_info);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        mConfirm = (Button) findViewById(R.id.confirm);
    }

    @Override
    public void initViewData() {
        TextView msg = (TextView) findViewById(R.id.message);
        msg.setText(message);
    }

    @Override
    public void initViewListener() {
        mConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The null check makes the callback optional, and the dialog dismisses whether or
                // not one was set.
                if (callback != null)
                    callback.invoke();
                dismiss();
            }
        });
    }

    private ReserveSuccessCallback callback;

    public void setCallback(ReserveSuccessCallback callback) {
        this.callback = callback;
    }

    public interface ReserveSuccessCallback {
        void invoke();
    }
}
