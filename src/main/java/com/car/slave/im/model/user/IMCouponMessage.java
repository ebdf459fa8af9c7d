/*
 * Coupon card received in chat: its ID, title, images, link and share data are parsed out of the
 * JSON in messageContent after JSON construction or cursor loading. It produces no send buffer.
 */
package com.car.slave.im.model.user;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class IMCouponMessage extends IMUserMessage {
	
	public String cid;
	public String title;
	public String image;
	public String lock_image;
	public String link;
	public String share_url;
	public String shareContent;
	public IMCouponMessage() {

	}

	public IMCouponMessage(Context context, JSONObject jsonObject) {
		super(context, jsonObject);

		parserContent();
	}

	/**
	 * Key mapping differs from field names: "id" fills cid and "content" fills shareContent;
	 * missing keys give empty strings, and invalid JSON leaves fields as they were.
	 */
	public void parserContent() {
		try {
			JSONObject jsonObject = new JSONObject(messageContent);

			cid = jsonObject.optString("id");
			title = jsonObject.optString("title");
			image = jsonObject.optString("image");
			lock_image = jsonObject.optString("lock_image");
			link = jsonObject.optString("link");
			shareContent = jsonObject.optString("content");
			share_url = jsonObject.optString("share_url");
			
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
