/*
 * Outgoing reply carrying the share option the user picked: the constructor packs action type,
 * extend, title and text into a JSON string kept as messageContent, which getSendBuffer sends as
 * the content of a TYPE_MESSAGE_SHARE_RESULT chat message. Received or stored copies unpack
 * extend, title and text back from that string.
 */
package com.car.slave.im.model.user;

import android.content.Context;
import android.database.Cursor;

import com.car.slave.im.util.IMTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 分享类型结果消息 */
public class IMShareTypeResultMessage extends IMUserMessage {

	/**
	 * Always "share"; parserContent never reads it, so it keeps this default after parsing.
	 */
	public String action_type = "share";
	public String action_extend;
	public String action_title;
	public String action_text;

	public IMShareTypeResultMessage() {

	}

	public IMShareTypeResultMessage(Context context, String extend,
			String title, String text) {
		// 消息类型 9：分享类型结果
		super(context, TYPE_MESSAGE_SHARE_RESULT);
		this.action_extend = extend;
		this.action_title = title;
		this.action_text = text;
		Map<String, String> map = new HashMap<String, String>();
		map.put("action_type", action_type);
		map.put("action_extend", action_extend);
		map.put("action_title", action_title);
		map.put("action_text", action_text);
		this.messageContent = new JSONObject(map).toString();
	}

	public IMShareTypeResultMessage(Context context, JSONObject jsonObject) {
		super(context, jsonObject);

		parserContent();
	}

	@Override
	public byte[] getSendBuffer() {
		Map<String, String> map = getJsonMap();

		map.put("content", messageContent);
		return IMTool.getIoBuffer(CMD_USER_CHAT_MSG,
				new JSONObject(map).toString());
	}

	@Override
	public void cursorToMessage(Cursor cursor) {
		super.cursorToMessage(cursor);
		parserContent();
	}

	public void parserContent() {
		try {
			JSONObject jsonObject = new JSONObject(messageContent);
			// Invalid JSON is logged and leaves the fields unchanged.
			this.action_extend = jsonObject.optString("action_extend");
			this.action_title = jsonObject.optString("action_title");
			this.action_text = jsonObject.optString("action_text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancellation is signalled by action_text equal to "cancel", not by a separate flag.
	 */
	public boolean isCancel() {
		return ("cancel".equals(action_text));
	}
}
