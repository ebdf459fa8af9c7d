/*
 * Outgoing message reporting how the user finished a share: content holds one of the action words,
 * is stored in the messageContent column, and is sent as a chat message of type 4.
 */
package com.car.slave.im.model.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.car.slave.im.util.IMTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 分享结果消息 */
public class IMShareResultMessage extends IMUserMessage {
	public static String[] sAction = { "cancel", "qq", "wx", "pyq", "show" };
	// 0:cancel 1:qq 2:wx 3:pyq 4:show
	public String content; 

	public IMShareResultMessage() {

	}

	public IMShareResultMessage(Context context, String content) {
		// 消息类型 4：分享结果
		super(context, TYPE_SHARE_RESULT);
		this.content = content;
	}

	public boolean isCancel() {
		return sAction[0].equals(content);
	}

	/**
	 * True for every content except "show", including null or unknown values.
	 */
	public boolean isRecord() {
		return !sAction[4].equals(content);
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues contentValues = super.getContentValues();
		contentValues.put("messageContent", content);
		return contentValues;
	}

	@Override
	public void cursorToMessage(Cursor cursor) {
		super.cursorToMessage(cursor);
		this.content = cursor.getString(cursor
				.getColumnIndex("messageContent"));
	}

	@Override
	public byte[] getSendBuffer() {
		Map<String, String> map = new HashMap<String, String>();
		// The message ID is the current time in milliseconds, and unlike the other chat messages
		// no base JSON map from getJsonMap is used.
		map.put("msg_id", String.valueOf(System.currentTimeMillis()));
		map.put("type", String.valueOf(4));
		map.put("content", content);

		return IMTool.getIoBuffer(CMD_USER_CHAT_MSG,
				new JSONObject(map).toString());
	}
}
