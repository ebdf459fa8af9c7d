/*
 * Voice chat message with two sources: a local recording path for outgoing messages, or a server
 * URL taken from the content of a received JSON message. It also adds the URL and path columns to
 * the stored row and reads them back from a cursor.
 */
package com.car.slave.im.model.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.car.slave.im.util.IMTool;

import java.util.Map;

import org.json.JSONObject;

public class IMAudioMessage extends IMUserMessage {
	public static final String COLUMN_AUDIO_FILE_URL = "audioFileUrl";
	public static final String COLUMN_AUDIO_FILE_PATH = "audioFilePath";
	public String audioFilePath;
	public String audioFileUrl;

	public IMAudioMessage() {

	}

	public IMAudioMessage(Context context, String audioPath) {
		// 消息类型 2：语音
		super(context, TYPE_VOICE);

		this.audioFilePath = audioPath;
	}

	public IMAudioMessage(Context context, JSONObject jsonObject) {
		super(context, jsonObject);

		// For received messages the content field itself is the audio URL.
		this.audioFileUrl = messageContent;

	}

	@Override
	public byte[] getSendBuffer() {
		// Sends audioFileUrl, not the local path, as content; the path constructor leaves it null
		// until assigned.
		Map<String, String> map = getJsonMap();
		map.put("content", audioFileUrl);
		return IMTool.getIoBuffer(CMD_USER_CHAT_MSG,
				new JSONObject(map).toString());
	}

	@Override
	public void cursorToMessage(Cursor cursor) {
		super.cursorToMessage(cursor);
		this.audioFileUrl = cursor.getString(cursor
				.getColumnIndex(COLUMN_AUDIO_FILE_URL));
		this.audioFilePath = cursor.getString(cursor
				.getColumnIndex(COLUMN_AUDIO_FILE_PATH));
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues contentValues = super.getContentValues();
		contentValues.put(COLUMN_AUDIO_FILE_URL, audioFileUrl);
		contentValues.put(COLUMN_AUDIO_FILE_PATH, audioFilePath);
		return contentValues;
	}
}
