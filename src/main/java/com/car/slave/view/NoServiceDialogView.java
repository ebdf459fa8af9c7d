/*
 * Dialog with two buttons: confirm only closes it, while cancel closes it and also finishes the
 * chat activity.
 */
package com.car.slave.view;

import android.view.View;
import android.widget.Button;

import com.car.slave.R;
import com.car.slave.activity.ChatActivity;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractDialogView;

public class NoServiceDialogView extends AbstractDialogView {
	private Button mCancel,mConfirm;
	private ChatActivity mActivity;
	
	public NoServiceDialogView(AbstractActivity activity) {
		super(activity);
		// The cast requires the dialog to be created from a ChatActivity, since cancel calls its
		// finishActivity.
		mActivity = (ChatActivity) activity;
		init(R.layout.dialog_view_no_service);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		mCancel = (Button) findViewById(R.id.cancel);
		mConfirm = (Button) findViewById(R.id.confirm);
	}

	@Override
	public void initViewData() {

	}

	@Override
	public void initViewListener() {
		mCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				mActivity.finishActivity();
			}
		});
		
		mConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

}
