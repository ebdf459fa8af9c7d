/*
 * Tells one registered callback about the service agent's state over LocalBroadcastManager: the
 * result of starting a service chat, and typing activity. A single shared receiver holds the
 * callback. Typing broadcasts call beginInput at once and schedule endInput on a Handler, so
 * endInput fires once typing broadcasts stop for 10 seconds.
 */
package com.car.slave.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;

/** 服务状态信息改变广播接收者 
 * <ul>
 * <li>作用：注册，接收相关Service类的改变</li>
 * </ul>
 * */
public class IMServiceStateReceiver extends BroadcastReceiver {
	
	public interface IMServiceStateReceiverCallback {
		
		/** 发起客服聊天后的结果
		 * 
		 * @param result 
		 * 			结果 true：成功，false：失败
		 * @param message
		 */
		public void changeServiceResult(boolean result, String message);
		
		/** 开始聊天(对方正在输入中) */
		public void beginInput();
		
		/** 结束聊天(对方已经结束输入中) */
		public void endInput();
		
	}
	
	private static final IMServiceStateReceiver receiver = new IMServiceStateReceiver();
	private IMServiceStateReceiverCallback receiverCallback;
	/**
	 * Created lazily on the first typing broadcast, on the thread running onReceive, which for
	 * LocalBroadcastManager is the main thread.
	 */
	private Handler handler;
	private Runnable endInputRunnable = new Runnable() {
		@Override
		public void run() {
			receiverCallback.endInput();
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive while no callback is set are dropped.
		if (receiverCallback != null) {
			String action = intent.getAction();
			if (action.equals(getChangeServiceResultAction())) {
				try {
					String data = intent.getStringExtra("data");
					JSONObject json = new JSONObject(data);
					// An err_code of 0, or none at all, means success, and err_msg becomes an
					// empty string if missing. Data that is not JSON is printed and no callback
					// fires.
					boolean result = json.optInt("err_code") == 0;
					String message = json.optString("err_msg");
					receiverCallback.changeServiceResult(result, message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (action.equals(getServiceInputStateAction())) {
				receiverCallback.beginInput();
				if (handler == null) {
					handler = new Handler();
				}
				// Removing before posting restarts the timer: broadcasts at 0 s and 4 s call
				// beginInput twice but endInput only once, at 14 s.
				handler.removeCallbacks(endInputRunnable);
				handler.postDelayed(endInputRunnable, 10000);
			}
		}
	}
	
	private IntentFilter getIntentFilter() {
		IntentFilter filter =  new IntentFilter();
		filter.addAction(getChangeServiceResultAction());
		filter.addAction(getServiceInputStateAction());
		return filter;
	}
	
	/** 注册当前类为广播 */
	public static void onRegisterReceiver(Context context, IMServiceStateReceiverCallback serviceStateCallback) {
		// Passing null unregisters and drops the callback and any pending endInput. A non-null callback re-registers, and unregistering first
		// avoids a double registration.
		if (serviceStateCallback == null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
			if (receiver.handler != null) {
				receiver.handler.removeCallbacks(receiver.endInputRunnable);
			}
			receiver.receiverCallback = null;
		} else {
			// The callback is set before registering, so the first delivered broadcast already
			// finds it.
			receiver.receiverCallback = serviceStateCallback;
			LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
			LocalBroadcastManager.getInstance(context).registerReceiver(receiver, receiver.getIntentFilter());
		}
	}
	
	/** 发起客服聊天后的结果改变广播*/
	public static void postChangeServiceResultBroadcast(Context context, String state) {
		Intent intent = new Intent(getChangeServiceResultAction());
		intent.putExtra("data", state);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/** 发送服务人员输入状态广播 */
	public static void postServiceInputingBroadcast(Context context) {
		Intent intent = new Intent(getServiceInputStateAction());
		// Carries no extra; the broadcast itself is the typing signal.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	private static String getChangeServiceResultAction() {
		return "com.imchezhil.im.receiver.changeServiceResult";
	}
	
	private static String getServiceInputStateAction() {
		return "com.imchezhil.im.receiver.serviceInputState";
	}
	
}
