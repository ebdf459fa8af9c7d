/*
 * Maps the response's "data" array to Information items, each with an id, url, thumbnail, title
 * and intro. All five are read as strings that default to empty when a key is missing.
 */
package com.car.slave.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Information  implements Serializable {

	public String id;
	
	public String url;

	public String thumb;

	public String title;

	public String intro;

	/**
	 * 解析单个信息
	 */
	public static Information parserObjFromJson(JSONObject obj) {
		Information m = new Information();
		m.id = obj.optString("id");
		m.url = obj.optString("url");
		m.thumb = obj.optString("thumb");
		m.title = obj.optString("title");
		m.intro = obj.optString("intro");
		return m;
	}

	/**
	 * 解析信息列表
	 */
	public static List<Information> parserArrayFromJson(JSONObject obj) {
		List<Information> list = new ArrayList<Information>();
		try {
			JSONArray array = obj.optJSONArray("data");
			// A non-object element makes parserObjFromJson throw. The catch keeps the items added
			// before it and drops the rest.
			for (int i = 0; i < array.length(); i++) {
				list.add(Information.parserObjFromJson(array.optJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
}
