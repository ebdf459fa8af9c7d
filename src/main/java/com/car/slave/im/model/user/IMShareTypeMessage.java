/*
 * Share option offered in chat: ID, title, tips, URL and thumbnail are read from the JSON message
 * content after JSON construction or cursor loading, and a static helper decodes a list of them
 * with Gson. It has no send buffer.
 */
package com.car.slave.im.model.user;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IMShareTypeMessage extends IMUserMessage {

	public String shareId;
	public String title;
	public String tips;
	public String url;
	public String thumb;

	public IMShareTypeMessage() {

	}

	public IMShareTypeMessage(Context context, JSONObject jsonObject) {
		super(context, jsonObject);

		parserContent();
	}

	public void parserContent() {
		try {
			JSONObject jsonObject = new JSONObject(messageContent);

			// The JSON key "id" maps to shareId; missing keys become empty strings.
			this.shareId = jsonObject.optString("id");
			this.title = jsonObject.optString("title");
			this.tips = jsonObject.optString("tips");
			this.url = jsonObject.optString("url");
			this.thumb = jsonObject.optString("thumb");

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

	/**
	 * Gson matches JSON keys to field names, so here shareId is filled only from a "shareId" key,
	 * not "id"; null or empty input gives an empty list.
	 */
	public static List<IMShareTypeMessage> parserArrayFromJson(String jsonString) {
		Gson gson = new Gson();
		List<IMShareTypeMessage> messages = gson.fromJson(jsonString,
				new TypeToken<List<IMShareTypeMessage>>() {
				}.getType());
		if (messages == null) {
			messages = new ArrayList<IMShareTypeMessage>();
		}
		return messages;
	}
}
