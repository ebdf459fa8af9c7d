/*
 * Contract for every outgoing IM packet: implementers turn themselves into bytes through
 * getSendBuffer, and the constants are the numeric command codes 1001 to 1012 that tag each packet
 * type.
 */
package com.car.slave.im.model;

public interface IMMessage {

	byte[] getSendBuffer();
	
	static final int CMD_USER_LOGIN = 1001;
	static final int CMD_USER_LOGOUT = 1002;
	
	static final int CMD_USER_CHAT_MSG = 1003;
	static final int CMD_USER_KEEPLIVE = 1004;
	static final int CMD_USER_KICK_USER_NOTIFY = 1005;
	static final int CMD_USER_CHAT_MSG_ACK = 1006;
	
	static final int CMD_USER_ENTER_CHAT_WINDOW = 1007;
	static final int CMD_SHARE = 1008;
	static final int CMD_USER_INPUT_STATE = 1009;
	static final int CMD_USER_CHANGE_SERVICE = 1010;
	// 客户端发起的消息推送结果反馈：消息ID、创建时间、推送状态、是否已读。
	static final int CMD_USER_CHAT_MSG_NOTIFY = 1011;
	// 退出聊天窗口
	static final int CMD_USER_EXIT_CHAT_WINDOW = 1012;

}
