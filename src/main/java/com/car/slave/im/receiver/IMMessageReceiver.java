/*
 * Relays message events inside the app over LocalBroadcastManager. A single shared receiver holds
 * one OnMessageCallback. The three post methods each put a message in the "data" extra under one
 * of three actions, and onReceive casts it back and calls the matching callback method.
 * Registering again swaps the callback on that same instance.
 */
package com.car.slave.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.car.slave.im.model.command.IMShareMessage;
import com.car.slave.im.model.user.IMUserMessage;

/** 系统消息通信回调接口 
 * <ul>
 * <li>1.作用：发送命令消息，发送用户消息</li>
 * <li>2.使用方式：注册广播，并实现父类中的消息回调方法</li>
 * </ul>
 * */
public class IMMessageReceiver extends BroadcastReceiver {
	
	/** 消息发送结果异常类型枚举 */
	public enum ExceptionStatus {
		/**
		 * Declares no constants, so null is the only value this type can hold.
		 */
		;
	}
	
	/** 消息收发回调接口  */
	public interface OnMessageCallback {
		
		/** 接收分享消息 */
		public void receiveShareMessage(IMShareMessage message);
		
		/** 接收到消息 */
		public void receiveMessage(IMUserMessage message);
		
		/** 发送结果回调
		 * 
		 * @param message 发送的消息对象
		 * @param status 发送结果状态
		 * 
		 */
		public void sendMessageResult(IMUserMessage message, ExceptionStatus status);
		
	}
	
	private static IMMessageReceiver receiver = new IMMessageReceiver();
	private OnMessageCallback messageCallback;
	public void setMessageCallback(OnMessageCallback messageCallback) {
		this.messageCallback = messageCallback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The action decides both the cast and the callback. Share broadcasts carry an
		// IMShareMessage; the other two carry an IMUserMessage.
		if (action.equals(getShareMessageAction())) {
			IMShareMessage message = (IMShareMessage) intent.getSerializableExtra("data");
			messageCallback.receiveShareMessage(message);
		} else if (action.equals(getReceiveMessageAction())){
			IMUserMessage message = (IMUserMessage) intent.getSerializableExtra("data");
			messageCallback.receiveMessage(message);
		} else if (action.equals(getSendMessageResultAction())){
			IMUserMessage message = (IMUserMessage) intent.getSerializableExtra("data");
			// The status argument is always null here.
			messageCallback.sendMessageResult(message, null);
		}
	}
	
	/** 注册当前类为广播 */
	public static void onRegisterReceiver(Context context, OnMessageCallback messageCallback) {
		// Any exception from unregistering is printed and registration still goes ahead, so a
		// second call replaces the registration instead of adding another.
		try {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
		} catch (Exception e) {
			System.out.println(e);
		}
		receiver.setMessageCallback(messageCallback);
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, receiver.getIntentFilter());
	}
	
	/** 从广播中注销当前类  */
	public static void unRegisterReceiver(Context context) {
		// Only unregisters; the callback set earlier remains on the shared instance.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}
	
	
	// ------------------------ 通知消息类型	广播
	
	/** 发送接收到分享消息的广播 */
	public static void postReceiveShareMessageBroadcast(Context context, IMShareMessage message) {
		Intent intent = new Intent(getShareMessageAction());
		// LocalBroadcastManager delivers asynchronously on the main thread, not inside this call.
		intent.putExtra("data", message);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/** 发送IM用户消息广播 */
	public static void postReceiveMessageBroadcast(Context context, IMUserMessage message) {
		Intent intent = new Intent(getReceiveMessageAction());
		intent.putExtra("data", message);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/** 发送IM用户消息发送结果广播 */
	public static void postSendMessageResultBroadcast(Context context, IMUserMessage message) {
		Intent intent = new Intent(getSendMessageResultAction());
		intent.putExtra("data", message);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	public static String getShareMessageAction() {
		return "com.imchezhil.im.receiver.shareMessage";
	}
	
	public static String getReceiveMessageAction() {
		return "com.imchezhil.im.receiver.receiveMessage";
	}
	
	public static String getSendMessageResultAction() {
		return "com.imchezhil.im.receiver.sendMessageResult";
	}
	
	private IntentFilter getIntentFilter() {
		// Lists all three actions, so one registration covers every post method above.
		IntentFilter filter =  new IntentFilter();
		filter.addAction(getShareMessageAction());
		filter.addAction(getReceiveMessageAction());
		filter.addAction(getSendMessageResultAction());
		return filter;
	}
	
}
