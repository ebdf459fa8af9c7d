/*
 * Shows a frame animation at launch and, once it has played through, opens either the guide screen
 * or the main screen. onCreate first clears the stored user when the installed version differs
 * from the stored one, starts history message sync and push setup, then calls init. initViewData
 * starts the animation and sums its frame durations to schedule the switch on the handler, and
 * onDestroy drops that pending switch.
 */
package com.car.slave.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.car.slave.R;
import com.car.slave.application.SystemFunc;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.im.IMClient;
import com.car.slave.util.CommonUtil;
import com.igexin.sdk.PushManager;

/**
 * 启动页
 */
public class SplashActivity extends CzlBaseActivity {
	private ImageView animView;
	private ImageView huaweiView;
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById lookup, or the lookups return null.
		setContentView(R.layout.activity_splash);
		
		// Any mismatch between the two version strings makes clearUser run, so the user has to
		// sign in again.
		boolean newVersion =CommonUtil.getCurrentVersion(this).equals(SystemFunc.getUseVersion(this));
		if(!newVersion)
			UserPreferences.getInstance().clearUser(this);
		
		/**
		 * 同步历史消息到本地。
		 */
		IMClient.shareInstance().syncHistoryMessages(this);
		
		// 初始化个推
		PushManager.getInstance().initialize(getApplicationContext());
		init();
	}

	@Override
	public void initView() {
		animView = (ImageView) findViewById(R.id.splash_anim);
		huaweiView = (ImageView) findViewById(R.id.huawei);
		
	}

	@Override
	public void initViewData() {
		huaweiView.setVisibility(View.GONE);
		
		animView.setImageResource(R.anim.splash_anim); 
		// The cast holds only if splash_anim is a frame animation; any other drawable type throws
		// ClassCastException here.
		AnimationDrawable animation = (AnimationDrawable) animView.getDrawable();  
		animation.start();  
		// Summing each frame's duration gives one full pass: three frames of 400 ms give 1200 ms,
		// so the next screen opens as the last frame ends.
		int duration = 0;
		for (int i = 0; i < animation.getNumberOfFrames(); i++) {  
		    duration += animation.getDuration(i); 
		}  
		toNextActivity(duration);
	}

	@Override
	public void initViewListener() {

	}
	
	private void toNextActivity(int duration) {
		handler.postDelayed(new Runnable() {  
            public void run() { 
            	Intent intent;
            	// The guide opens only for a user who is not logged in and is on first launch; a
            	// logged-in user, or a later launch, goes to MainActivity.
            	if(!UserPreferences.getInstance().isLogined(SplashActivity.this)&&UserPreferences.getInstance().isFirshLaunch(SplashActivity.this))
            		intent = new Intent(SplashActivity.this, GuideActivity.class);
            	else 
            		intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivityWithAnim(intent);
                // Finishing keeps the splash out of the back stack.
                finish();
            }  
        }, duration);
	}
	
	@Override
	protected void onDestroy() {
		// A null token removes every pending runnable, so a splash closed early never starts the
		// next activity afterwards.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
}
