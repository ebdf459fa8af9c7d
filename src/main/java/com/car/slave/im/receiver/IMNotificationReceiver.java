/*
 * Handles two app-wide broadcasts: a login on another device and message notifications. Unlike the
 * other receivers here, it uses context.sendBroadcast limited to this app's package. The callback
 * is a public static field, and it must be set before either event has any effect.
 */
package com.car.slave.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.car.slave.im.IMClient;
import com.car.slave.im.model.user.IMUserMessage;

import org.json.JSONObject;

public class IMNotificationReceiver extends BroadcastReceiver {

	public interface IMNotificationReceiverCallback {
		
		/** 账号在其他的设备登录回调 */
		public void onOtherLogin(Context context, String alertMesage);
		
		/** 消息通知栏回调 */
		public void messageNotificater(Context context, IMUserMessage message);
		
	}

	public static IMNotificationReceiverCallback receiverCallback;
	private static final String otherLoginAction = "com.car.slave.im.receiver.otherLogin";
	private static final String notifierAction = "com.car.slave.im.receiver.notifier";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (otherLoginAction.equals(action)) {
			// With no callback set, nothing happens, not even the logout.
			if (receiverCallback != null) {
				// 退出系统当前的用户
				IMClient.shareInstance().logout(context);
				String alertMessage = "您的账号再别的设备上登录，点击确认，将跳到登录界面";
				try {
					String data = intent.getStringExtra("data");
					JSONObject json = new JSONObject(data);
					// The "data" extra must be JSON. If parsing fails, the default text stays; if
					// the "season" key is absent, optString gives an empty string.
					alertMessage = json.optString("season");
				} catch (Exception e) {
					System.out.println(e);
				}
				receiverCallback.onOtherLogin(context, alertMessage);
			}
		} else if (notifierAction.equals(action)) {
			if (receiverCallback != null) {
				IMUserMessage message = (IMUserMessage) intent.getSerializableExtra("data");
				receiverCallback.messageNotificater(context, message);
			}
		}
	}
	
	public static void postOtherLoginBroadcast(Context context, String alertMessage) {
		Intent intent = new Intent(otherLoginAction);
		intent.setPackage(context.getPackageName());
		// The message is passed through unchanged, so callers must supply the JSON text that
		// onReceive parses.
		intent.putExtra("data", alertMessage);
		context.sendBroadcast(intent);
	}
	
	public static void postNotificaterBroadcast(Context context, IMUserMessage message) {
		Intent intent = new Intent(notifierAction);
		intent.setPackage(context.getPackageName());
		intent.putExtra("data", message);
		context.sendBroadcast(intent);
	}
	
}
