/*
 * Shows the outcome of a share as one line of text. setMsg writes a cancelled notice when
 * isCancel() is true and a thank-you otherwise.
 */
package com.car.slave.activity.chat.content;

import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;
import com.car.slave.im.model.user.IMShareResultMessage;
import com.car.slave.im.model.user.IMUserMessage;

public class IMMessageShareView extends CzlBaseView {

    private TextView action;

    public IMMessageShareView(CzlBaseActivity activity) {
        super(activity);
        init(R.layout.im_view_message_share);
    }

    @Override
    public void initView() {
        action = (TextView)findViewById(R.id.action);
    }

    @Override
    public void initViewData() {

    }

    @Override
    public void initViewListener() {

    }

    public void setMsg(IMUserMessage message){
        // Requires an IMShareResultMessage; any other message type throws ClassCastException.
        IMShareResultMessage msg = (IMShareResultMessage)message;
        if(msg.isCancel()){
            action.setText("您已取消了分享!");
        }  else{
            action.setText("谢谢您的分享!");
        }
    }
}
