/*
 * Shows one line acknowledging a share, or its cancellation, depending on the bound message's
 * isCancel flag.
 */
package com.car.slave.activity.chat.content;

import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;
import com.car.slave.im.model.user.IMShareTypeResultMessage;
import com.car.slave.im.model.user.IMUserMessage;

public class IMShareTypeResultView extends CzlBaseView{

	private TextView action;
	
	public IMShareTypeResultView(CzlBaseActivity activity) {
		super(activity);
		init(R.layout.im_view_share_type_result);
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

	/**
	 * The message must be an IMShareTypeResultMessage; any other subtype makes the cast throw
	 * ClassCastException.
	 */
	public void setMsg(IMUserMessage message) {
		IMShareTypeResultMessage msg = (IMShareTypeResultMessage)message;
		if(msg.isCancel()){
			action.setText("您已取消分享");
		}else{
			action.setText("感谢您的分享");
		}
	}

}
