/*
 * Card message that is only parsed, not sent: title and desc come from the JSON text in
 * messageContent, read after JSON construction and again after cursor loading; getSendBuffer
 * returns null.
 */
package com.car.slave.im.model.user;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class IMBaikeMessage extends IMUserMessage {
	public String title;
	public String desc;

	public IMBaikeMessage() {

	}

	public IMBaikeMessage(Context context, JSONObject jsonObject) {
		super(context, jsonObject);

		parserContent();
	}

	/**
	 * Missing keys become empty strings; invalid JSON is logged and leaves the fields unchanged.
	 */
	public void parserContent() {
		try {
			JSONObject jsonObject = new JSONObject(messageContent);

			this.title = jsonObject.optString("title");
			this.desc = jsonObject.optString("desc");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void cursorToMessage(Cursor cursor) {
		super.cursorToMessage(cursor);
		parserContent();
	}

	@Override
	public byte[] getSendBuffer() {
		return null;
	}
}
