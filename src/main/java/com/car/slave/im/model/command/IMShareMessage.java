/*
 * Holds a share card's title, content and URL and builds one from a JSON string; it is
 * Serializable but not an IMMessage, so it has no send buffer.
 */
package com.car.slave.im.model.command;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IMShareMessage  implements Serializable{
	
	public String title;
	public String content;
	public String url;
	
	public IMShareMessage(String title,  String content,  String url){
		this.title = title;
		this.content = content;
		this.url = url;
	}
	
	/**
	 * Missing keys become empty strings; text that is not valid JSON is logged and yields null, so
	 * callers must check the result.
	 */
	public static  IMShareMessage parserFromJson(String jsonString){
		IMShareMessage imShareMessage = null;
		try{
			JSONObject jsonObject = new JSONObject(jsonString);
			String titleString = jsonObject.optString("title");
			String contentString = jsonObject.optString("content");
			String urlString = jsonObject.optString("url");
			
			imShareMessage = new IMShareMessage(titleString, contentString, urlString);
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		
		return imShareMessage;
	}
}
