/*
 * Ties the IM connection to whether the app is visible, drives the three-step view setup from
 * CzlIInitializeStep, wraps activity starts and finishes in paired slide animations, and owns one
 * reusable progress dialog. onStart and onStop share the application-wide active flag. A start
 * connects and syncs only when it finds the flag false, and a stop disconnects only when no
 * foreground process of this package remains.
 */
package com.car.slave.base;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.im.IMClient;
import com.car.slave.util.DialogUtil;

import java.util.List;

public abstract class CzlBaseActivity extends FragmentActivity implements
		CzlIInitializeStep {

	/**
	 * Created lazily by showDialogMessage and kept after dismissal, so later calls reuse the same
	 * dialog object.
	 */
	private Dialog mDialog;

	@Override
	protected void onStart() {
		super.onStart();

		// When one screen starts another, Android runs the new onStart before the old onStop, so
		// moving between screens finds the flag already true and does not reconnect.
		if (!CzlApplication.getInstance().getAppActive()) {
			CzlApplication.getInstance().setAppActive(true);
			IMClient.shareInstance().connect(this);
			IMClient.shareInstance().syncHistoryMessages(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// A stop caused by opening another screen of this app still finds the process in the
		// foreground, so the connection is kept.
		if (!isAppOnForeground()) {
			CzlApplication.getInstance().setAppActive(false);
			IMClient.shareInstance().disConnect(this);
		}
		
	}

	public void init() {
		// Order matters: views are bound first so the data and listener steps can use them.
		initView();
		initViewData();
		initViewListener();
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		finishActivityWithAnim();
	}

	@Override
	public void onBackPressed() {
		// Routed through back, so a subclass overriding back also changes the system back key,
		// which by default plays the slide-out animation.
		back(null);
	}

	/**
	 * 不带参数的intent上滑方式启动activity
	 * 
	 * @param intent
	 */
	public void startActivityWithAnimRise(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.activity_rise_in,
				R.anim.activity_rise_out);
	}

	/**
	 * 销毁后下降的动画
	 */
	public void finishActivityWithAnimFall() {
		finish();
		overridePendingTransition(R.anim.activity_fall_in,
				R.anim.activity_fall_out);
	}

	/**
	 * 显示提示框
	 * 
	 * @param msg
	 *            提示内容
	 * @param cancelable
	 *            是否可以取消
	 */
	public void showDialogMessage(String msg, boolean cancelable) {
		// msg and cancelable take effect only on the call that creates the dialog; for example,
		// showing "A", dismissing, then showing "B" shows the same dialog made for "A". Nothing is
		// created while the activity is finishing.
		if (mDialog == null && !isFinishing()) {
			mDialog = DialogUtil.getProgressDialog(this, msg, cancelable);
		}
		if (mDialog != null) {
			mDialog.show();
		}
	}

	/**
	 * 关闭提示框
	 */
	public void dismissDialogMessage() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * 带动画的打开activity方式
	 * 
	 * @param intent
	 */
	public void startActivityWithAnim(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.activity_right_in,
				R.anim.activity_left_out);
	}

	/**
	 * 带动画反向打开activity
	 * 
	 * @param intent
	 */
	public void startActivityWithAnimReverse(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);
	}

	/**
	 * 添加自定义动画的startActivityForResult方法
	 */
	public void startActivityForResultWithAnim(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.activity_right_in,
				R.anim.activity_left_out);
	}

	/**
	 * 跳出动画结束当前activity
	 */
	public void finishActivityWithAnim() {
		finish();
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);
	}
	
	private boolean isAppOnForeground() {
		boolean isActive = false;

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// With no process list the app counts as not in the foreground, so onStop then
		// disconnects.
		if (appProcesses == null)
			return isActive;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isActive = true;
				break;
			}
		}

		return isActive;
	}
}
