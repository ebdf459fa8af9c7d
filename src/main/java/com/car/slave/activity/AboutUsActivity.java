/*
 * Shows a static about screen whose only interactive view is the back image, and tapping it closes
 * the activity through the inherited animated finish.
 */
package com.car.slave.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.car.slave.R;
import com.car.slave.util.structure.AbstractActivity;

public class AboutUsActivity extends AbstractActivity{
	
	private ImageView mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be inflated first, or the findViewById lookup for R.id.back in
		// initView finds nothing.
		setContentView(R.layout.activity_about_us);
		init();
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initView() {
		mBack=(ImageView) findViewById(R.id.back);
	}

	@Override
	public void initViewData() {
		
	}

	@Override
	public void initViewListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishActivityWithAnim();
			}
		});
	}

}
