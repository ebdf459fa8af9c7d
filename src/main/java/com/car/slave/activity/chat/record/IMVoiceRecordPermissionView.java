/*
 * A notice dialog, inflated from its own layout, that the voice-record fragment opens when a
 * recording file stays empty.
 */
package com.car.slave.activity.chat.record;

import android.view.View;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseDialogView;

public class IMVoiceRecordPermissionView extends CzlBaseDialogView {

    public IMVoiceRecordPermissionView(CzlBaseActivity activity) {
        super(activity);
        init(R.layout.im_view_voice_record_permissions);
    }

    private TextView know;

    @Override
    public void initView() {
        know = (TextView) findViewById(R.id.know);
    }

    @Override
    public void initViewData() {
        // Touches outside do not close it, so the know button is the way to dismiss it.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void initViewListener() {
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
