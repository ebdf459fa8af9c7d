/*
 * Front end of the chat connection: the app calls it to log in, queue outgoing messages and
 * register callbacks, and getSendMessage hands the queued messages to whichever thread consumes
 * them. All outgoing traffic shares one blocking deque, with commands such as login, service
 * change and chat enter or exit put at the head and user messages at the tail. login saves the
 * login message and starts IMService, and sendInitMessage puts that saved message first and sets
 * the login state to in progress. Broadcast callbacks then move the state to success or failure,
 * and that state decides what getSendMessage hands out.
 */
package com.car.slave.im;

import android.content.Context;
import android.content.Intent;

import com.car.slave.db.UserPreferences;
import com.car.slave.im.model.IMMessage;
import com.car.slave.im.model.command.IMChangeServiceMessage;
import com.car.slave.im.model.command.IMCommandMessage;
import com.car.slave.im.model.command.IMEnterChatMessage;
import com.car.slave.im.model.command.IMExitChatMessage;
import com.car.slave.im.model.command.IMLoginMessage;
import com.car.slave.im.model.user.IMAudioMessage;
import com.car.slave.im.model.user.IMImageMessage;
import com.car.slave.im.model.user.IMShareResultMessage;
import com.car.slave.im.model.user.IMTextMessage;
import com.car.slave.im.model.user.IMUserMessage;
import com.car.slave.im.receiver.IMLoginReceiver;
import com.car.slave.im.receiver.IMMessageReceiver;
import com.car.slave.im.receiver.IMNotificationReceiver;
import com.car.slave.im.receiver.IMServiceStateReceiver;
import com.car.slave.im.util.IMLoginStateUtil;
import com.car.slave.im.util.IMTool;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class IMClient {
	
	private static IMClient sInstance;
	/**
	 * Written by the login callbacks and read by getSendMessage; volatile makes each write visible
	 * to the reading thread. It is null until sendInitMessage runs, and getSendMessage treats null
	 * like success and blocks on take.
	 */
	private volatile LoginState loginState;
	/**
	 * Unbounded; the head is the next message to go out.
	 */
	private BlockingDeque<IMMessage> sendQueue = new LinkedBlockingDeque<IMMessage>();
	/**
	 * True while no screen has a message callback registered; messageCallback clears it and
	 * cancelMessageCallback sets it back.
	 */
	private volatile boolean messageNotification = true;

	public static synchronized IMClient shareInstance() {
		if (sInstance == null) {
			sInstance = new IMClient();
		}
		return sInstance;
	}
	
	
	public void syncHistoryMessages(Context context){
		if(UserPreferences.getInstance().isLogined(context)){
			IMHistoryMessages ihm = new IMHistoryMessages(context, null);
			ihm.syncHistoryMessages();
		}
	}
		
	/**
	 * During login it waits up to 2 s for a login message at the head, or sleeps 2 s and returns
	 * null if another message is first. After a failure it sleeps 5 s and returns the saved login
	 * message again without touching the queue, so login is retried. Otherwise it blocks until any
	 * message arrives. Callers must accept null.
	 */
	public IMMessage getSendMessage(Context context) throws InterruptedException {
		IMMessage message = null;
		if (loginState == LoginState.LOGIN_ING) {
			// while logging in, only the login message may go out
			IMMessage msg = sendQueue.peek();
			if (msg != null && msg instanceof IMLoginMessage) {
				message = sendQueue.poll(2 * 1000, TimeUnit.MILLISECONDS);
			} else {
				Thread.sleep(2 * 1000);
			}
		} else if (loginState == LoginState.LOGIN_FAILED) {
			Thread.sleep(5 * 1000);
			message = IMLoginStateUtil.restoreLoginMessage(context);
		} else {
			message = sendQueue.take();
		}
		return message;
	}
	
	public BlockingDeque<IMMessage> getSendQueue(){
		return sendQueue;
	}
	
	
	public boolean isMessageNotification(){
		return messageNotification;
	}
	
	public void setMessageNotification(boolean open){
		messageNotification = open;
	}
	
	public String getUin(Context context) {
		return IMLoginStateUtil.getUin(context);
	}
	
	/**
	 * True when a login message is saved locally, not when the server has accepted it.
	 */
	public boolean haveLogined(Context context) {
		return IMLoginStateUtil.restoreLoginMessage(context) != null;
	}
	
	public void login(
			Context context,
			String uin,        //用户id
			String token,      //用户登陆凭证
			String clientId,       
			String nick,       //用户昵称
			String pic,        //用户头像
			String latitude,        
			String location,        
			String city,        
			String district,		         
			String address,
			String clientVer,
			String channel
			) {
		IMLoginMessage loginMsg = new IMLoginMessage(uin, token, clientId, nick, pic, latitude, location, city, district, address, clientVer, channel);
		// Saved before the service starts, so the message restoreLoginMessage reads is already in
		// place.
		IMLoginStateUtil.saveLoginMessage(context, loginMsg);
		connect(context);
	}
	
	public void logout(Context context) {
		// Cleared before the service stops, so haveLogined is false afterwards and a retry after a
		// failed login has nothing to restore.
		IMLoginStateUtil.clearLoginMessage(context);
		disConnect(context);
	}
	
	public void connect(Context context) {
		Intent intent = new Intent(context, IMService.class);
		context.startService(intent);
	}
	
	public void disConnect(Context context) {
		Intent intent = new Intent(context, IMService.class);
		context.stopService(intent);
	}
	
	
	public void setNotificationReceiverCallback(Context context, IMNotificationReceiver.IMNotificationReceiverCallback callback) {
		System.out.println("设置推送的回调");
		IMNotificationReceiver.receiverCallback = callback;
	}
	
	public void messageCallback(Context context, IMMessageReceiver.OnMessageCallback messageCallback){
		// Switches notifications off while a screen receives messages directly;
		// cancelMessageCallback reverses both steps.
		shareInstance().setMessageNotification(false);
		IMMessageReceiver.onRegisterReceiver(context, messageCallback);
	}
	
	public void cancelMessageCallback(Context context){
		shareInstance().setMessageNotification(true);
		IMMessageReceiver.unRegisterReceiver(context);
	}
	
	public void setServiceStateCallback(Context context, IMServiceStateReceiver.IMServiceStateReceiverCallback serviceStateCallback) {
		IMServiceStateReceiver.onRegisterReceiver(context, serviceStateCallback);
	}
	
	
	/**
	 * Pages back from the current time, since the null anchor makes getHistoryMessage use now.
	 */
	public void getHostoryMessages(Context context, int count, IMHistoryMessages.IMHistoryMessageCallback messageCallback){
		IMHistoryMessages ihm = new IMHistoryMessages(context,messageCallback);
		ihm.getHistoryMessage(null, count);
	}
	
	public void getRecentMessages(Context context, IMUserMessage message, int count, IMHistoryMessages.IMHistoryMessageCallback messageCallback) {
		IMHistoryMessages irm = new IMHistoryMessages(context,messageCallback);
		irm.getHistoryMessage(message, count);
	}
	
	public int getMessageUnReadCount(Context context) {
		return IMMessageManager.shareInstance(context).getUnReadCount(context);
	}
	
	public void sendInitMessage(Context context) {
		
		// Skips the insert when a login message is already at the head, so two do not pile up;
		// otherwise the saved one goes first, ahead of any waiting user messages.
		if (!(sendQueue.peek() instanceof IMLoginMessage)) {
			sendQueue.addFirst(IMLoginStateUtil.restoreLoginMessage(context));
		}
		// Set before the receiver is registered so getSendMessage holds back other messages until
		// the result arrives.
		loginState = LoginState.LOGIN_ING;
		IMLoginReceiver.onRegisterReceiver(context, new IMLoginReceiver.OnLoginCallback() {
			
			@Override
			public void onSuccess() {
				loginState = LoginState.LOGIN_SUCCESS;
				IMTool.print("服务器登陆成功");
			}
			
			@Override
			public void onFailed(IMLoginReceiver.InitExceptionStatus exceptionStatus) {
				IMTool.print("服务器登陆失败");
				loginState = LoginState.LOGIN_FAILED;
			}
		});
	}
	public void changeService(String serviceId) {
		 IMChangeServiceMessage csm =new IMChangeServiceMessage(serviceId);
		 // Commands go to the head, ahead of queued user messages.
		 sendQueue.addFirst(csm);
	}

	public void sendCommandMessage(IMCommandMessage message) {
		// push on a deque is addFirst, so this also jumps ahead of user messages.
		sendQueue.push(message);
	}
	
	public void sendShareResultMessage(Context context,int type){
		// type indexes IMShareResultMessage.sAction and must fall within its length.
		IMShareResultMessage irm = new IMShareResultMessage(context,IMShareResultMessage.sAction[type]);
		irm.markReadStatus();
		sendQueue.addFirst(irm);
	}
	
	
	public void sendEnterChatMessage() {
		sendQueue.offerFirst(new IMEnterChatMessage());
	}
	
	public void sendExitChatMessage() {
		sendQueue.offerFirst(new IMExitChatMessage());
	}
	
	public IMTextMessage sendTextMessage(Context context, String text) {
		IMTextMessage msg = new IMTextMessage(context,text);
		sendMessage(context, msg);
		return msg;
	}
	
	public IMImageMessage sendImageMessage(Context context, String imgPath) {
		IMImageMessage msg = new IMImageMessage(context,imgPath);
		sendMessage(context, msg);
		return msg;
	}

	public IMAudioMessage sendAudioMessage(Context context, String audioPath) {
		IMAudioMessage msg = new IMAudioMessage(context,audioPath);
		sendMessage(context, msg);
		return msg;
	}
	
	public void resendMessage(Context context, IMUserMessage message) {
		// Not saved again, unlike sendMessage; only its status is reset to sending before it goes
		// back on the tail.
		message.sentStatus = IMUserMessage.STATUS_SENDING;
		sendQueue.offer(message);
	}
	
	public void sendMessage(Context context, IMUserMessage message) {
		// Saved locally before it is queued, so it shows in history while still waiting to be
		// sent.
		message.markReadStatus();
		IMMessageManager.shareInstance(context).saveMessage(context, message);
		sendQueue.offer(message);
	}

	private enum LoginState {
		LOGIN_ING, LOGIN_SUCCESS, LOGIN_FAILED
	};

}
