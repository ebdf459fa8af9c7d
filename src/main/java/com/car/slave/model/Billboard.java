/*
 * Turns the "data" array of a JSON response into Billboard entries, each with an id, a picture
 * URL, a description and whether login is needed. parserArrayFromJson passes each element to
 * parserObjFromJson.
 */
package com.car.slave.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Billboard {

	public String id;
	
	public String picture_url;
	public String description;
	public boolean need_login;

	/**
	 * 解析单个信息
	 */
	public static Billboard parserObjFromJson(JSONObject obj) {
		Billboard b = new Billboard();
		b.id = obj.optString("id");
		b.picture_url = obj.optString("picture_url");
		b.description = obj.optString("description");
		// optBoolean gives false when need_login is missing or is not a boolean.
		b.need_login = obj.optBoolean("need_login");
		return b;
	}

	/**
	 * 解析信息列表
	 */
	public static List<Billboard> parserArrayFromJson(JSONObject obj) {
		List<Billboard> list = new ArrayList<Billboard>();
		try {
			JSONArray array = obj.optJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				list.add(Billboard.parserObjFromJson(array.optJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
}
