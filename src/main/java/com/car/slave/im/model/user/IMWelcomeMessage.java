/*
 * Builds a received welcome text message from JSON with "welcome", "working" and "time" keys.
 * Invalid JSON returns null, and missing keys give an empty text and zero values.
 */
package com.car.slave.im.model.user;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class IMWelcomeMessage extends IMTextMessage {
	
	public int working;

	public IMWelcomeMessage() {}
	
	public IMWelcomeMessage(Context context, String welcome, int work, long time) {
		super(context, welcome);
		this.working = work;
		// Set after the superclass constructor so these values replace any it assigned.
		this.createTime = time;
		direction = DIRECTION_RECEIVED;
	}
	
	public static IMWelcomeMessage jsonWelcomeToMessage(Context context, String jsonString) {
		IMWelcomeMessage message = null;
		try {
			JSONObject json = new JSONObject(jsonString);
			String welcome = json.optString("welcome");
			int work = json.optInt("working");
			long time = json.optLong("time");
			
			message = new IMWelcomeMessage(context, welcome, work, time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
	
}
