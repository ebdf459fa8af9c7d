/*
 * Service-agent card holding an admin's ID, names, avatar, level, realm, series and service
 * number, parsed from the JSON in messageContent after JSON construction or cursor loading. A
 * static helper decodes a JSON array of such cards with Gson. getSendBuffer returns null.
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

public class IMServiceCardMessage extends IMUserMessage {

	public String admin_id;
	public String admin_name;
	public String admin_nickname;
	public String admin_avatar;
	public String admin_level;
	public String admin_realm;
	public String admin_series;
	public boolean is_service_op;

	
	public String service_number;
	public IMServiceCardMessage() {

	}

	public IMServiceCardMessage(Context context, JSONObject jsonObject) {
		super(context, jsonObject);

		parserContent();
	}

	public void parserContent() {
		try {
			JSONObject jsonObject = new JSONObject(messageContent);

			this.admin_id = jsonObject.optString("admin_id");
			this.admin_name = jsonObject.optString("admin_name");
			this.admin_nickname = jsonObject.optString("admin_nickname");

			this.admin_avatar = jsonObject.optString("admin_avatar");
			this.admin_level = jsonObject.optString("admin_level");

			this.admin_realm = jsonObject.optString("admin_realm");
			this.admin_series = jsonObject.optString("admin_series");

			this.service_number = jsonObject.optString("service_number");
			// optBoolean yields false when the key is absent or not a boolean.
			this.is_service_op = jsonObject.optBoolean("is_service_op");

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
	 * Gson fills the public fields directly from keys with the same names (admin_id and so on) and
	 * does not call parserContent; null or empty input makes Gson return null, which becomes an
	 * empty list.
	 */
	public static List<IMServiceCardMessage> parserArrayFromJson(String jsonString) {
		Gson gson = new Gson();
		List<IMServiceCardMessage> cards = gson.fromJson(jsonString,
				new TypeToken<List<IMServiceCardMessage>>() {
				}.getType());
		if (cards == null) {
			cards = new ArrayList<IMServiceCardMessage>();
		}
		return cards;
	}
}
