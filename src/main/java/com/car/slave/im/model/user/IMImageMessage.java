/*
 * Image chat message: outgoing ones hold a local file path, received ones take the image URL from
 * the JSON message content. The URL and path are saved as extra columns in the stored row and
 * restored from a cursor under the same column names.
 */
package com.car.slave.im.model.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.car.slave.im.util.IMTool;

import java.util.Map;

import org.json.JSONObject;

public class IMImageMessage extends IMUserMessage{
	public static final String COLUMN_IMAGE_FILE_URL = "imageFileUrl";
	public static final String COLUMN_IMAGE_FILE_PATH = "imageFilePath";
	public String imageFilePath;
	public String imageFileUrl;
	
	public IMImageMessage(){
		
	}
	
	public IMImageMessage(Context context, String imagePath){
		// 消息类型 3：图片
		super(context, TYPE_IMAGE);
		
		this.imageFilePath = imagePath;
	}
	
	public IMImageMessage(Context context,JSONObject jsonObject){
		super(context, jsonObject);
		
		// A received image's content is the URL itself.
		this.imageFileUrl = messageContent;
	}
	
	@Override
	public byte[] getSendBuffer() {
		Map<String, String> map = getJsonMap();
		// The URL, not imageFilePath, is sent as content; the path constructor leaves it null.
		map.put("content", imageFileUrl);
		return IMTool.getIoBuffer(CMD_USER_CHAT_MSG,
				new JSONObject(map).toString());
	}
	
	@Override
	public void cursorToMessage(Cursor cursor) {
		super.cursorToMessage(cursor);
		this.imageFileUrl = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_FILE_URL));
		this.imageFilePath = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_FILE_PATH));
	}
	
	@Override
	public ContentValues getContentValues() {
		ContentValues contentValues = super.getContentValues();
		contentValues.put(COLUMN_IMAGE_FILE_URL, imageFileUrl);
		contentValues.put(COLUMN_IMAGE_FILE_PATH, imageFilePath);
		return contentValues;
	}
}
