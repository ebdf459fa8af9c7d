/*
 * Waits for the outcome of IM initialisation over LocalBroadcastManager. A single shared instance
 * is registered with the caller's callback. postLoginBroadcast sends a JSON string in the "data"
 * extra, and onReceive turns it into onSuccess or onFailed.
 */
package com.car.slave.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

/** 系统初始化广播
 * <ul>
 * <li>作用：注册，移除初始化广播</li>
 * </ul>
 * */
public class IMLoginReceiver extends BroadcastReceiver {
	
	/** 初始化异常类型枚举 */
	public enum InitExceptionStatus {
		/** 网络出错 */
		NETWORK,
		/** 无效的参数 */
		Invalid
	}
	
	/** 初始化结果回调接口 */
	public interface OnLoginCallback {
		
		/** 系统初始化成功 */
		public void onSuccess();
		
		/** 系统初始化失败 
		 * 
		 * @param status 失败的原因
		 * 
		 * */
		public void onFailed(InitExceptionStatus status);
		
	}
	
	/**
	 * There is one shared instance, so only the callback from the latest onRegisterReceiver call
	 * is notified.
	 */
	private static IMLoginReceiver receiver = new IMLoginReceiver();
	private OnLoginCallback onInitCallback;
	public void setOnInitCallback(OnLoginCallback onInitCallback) {
		this.onInitCallback = onInitCallback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String jsonString = intent.getStringExtra("data");
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
			// A missing err_code is read as 0 and counts as success. Any other value reports
			// NETWORK, and text that is not JSON reports Invalid. After a failure the receiver
			// stays registered for a later broadcast.
			boolean isSuccess = json.optInt("err_code") == 0;
			if (isSuccess) {
				// 将该广播从系统中注销
				LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
				// 初始化成功回调
				onInitCallback.onSuccess();
			} else {
				// 初始化失败回调
				onInitCallback.onFailed(InitExceptionStatus.NETWORK);
			}
		} catch (JSONException e) {
			// 初始化失败回调
			onInitCallback.onFailed(InitExceptionStatus.Invalid);
		}
	}
	
	/** 注册当前类为广播 */
	public static void onRegisterReceiver(Context context, OnLoginCallback onInitCallback) {
		receiver.setOnInitCallback(onInitCallback);
		// Unregistering first keeps repeated calls from registering the same receiver twice.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, receiver.getIntentFilter());
	}
	
	/** 发送初始化状态改变的广播 */
	public static void postLoginBroadcast(Context context, String data) {
		Intent intent = new Intent(getLoginAction());
		intent.putExtra("data", data);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	private static String getLoginAction() {
		return "com.imchezhil.im.receiver.initSuccess";
	}
	
	private IntentFilter getIntentFilter() {
		IntentFilter filter =  new IntentFilter();
		filter.addAction(getLoginAction());
		return filter;
	}
	
}
