/*
 * Plain text chat message: the text is kept in messageContent, whether set by the outgoing
 * constructor or by the received JSON, and sent as "content" on top of the base JSON map.
 */
package com.car.slave.im.model.user;

import android.content.Context;

import com.car.slave.im.util.IMTool;

import java.util.Map;

import org.json.JSONObject;

public class IMTextMessage extends IMUserMessage {

	public IMTextMessage() {

	}

	public IMTextMessage(Context context, String content) {
		// 消息类型 1：文本
		super(context, TYPE_TEXT);

		this.messageContent = content;
	}

	public IMTextMessage(Context context, JSONObject json) {
		super(context, json);
	}

	@Override
	public byte[] getSendBuffer() {
		Map<String, String> map = getJsonMap();
		map.put("content", messageContent);
		return IMTool.getIoBuffer(CMD_USER_CHAT_MSG,
				new JSONObject(map).toString());
	}
}
