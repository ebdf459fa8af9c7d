/*
 * Tells the user their account was signed in elsewhere, showing the "info" text passed by
 * MainActivity.onOtherLogin, and on confirm restarts at GuideActivity in a cleared task.
 */
package com.car.slave.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;

public class RemoteLoginActivity extends CzlBaseActivity {
	
	private TextView info;
	private Button confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_login);
		init();
		// Touches outside the window do not close it.
		setFinishOnTouchOutside(false);
	}

	@Override
	public void initView() {
		info = (TextView) findViewById(R.id.info);
		confirm = (Button) findViewById(R.id.confirm);
	}

	@Override
	public void initViewData() {
		info.setText(getIntent().getStringExtra("info"));
	}

	@Override
	public void initViewListener() {
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RemoteLoginActivity.this, GuideActivity.class);
				// Clears the whole task, so back cannot return to screens of the signed-out
				// session.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivityWithAnimReverse(intent);
			}
		});
	}
}
