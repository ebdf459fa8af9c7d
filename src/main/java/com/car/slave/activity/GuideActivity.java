/*
 * Shows a guide screen whose one button opens the main screen and closes this one.
 */
package com.car.slave.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;

/**
 * 引导页：首次启动（或在别处登录被挤下线后）显示，进入后打开首页
 */
public class GuideActivity extends CzlBaseActivity {
	private Button enter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		init();
	}

	@Override
	public void initView() {
		enter = (Button) findViewById(R.id.enter);
	}

	@Override
	public void initViewData() {
	}

	@Override
	public void initViewListener() {
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityWithAnim(new Intent(GuideActivity.this, MainActivity.class));
				// finish removes the guide from the back stack, so pressing Back on the main
				// screen does not return here.
				finish();
			}
		});
	}
}
