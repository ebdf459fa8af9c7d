/*
 * Holds a mileage option as an id and display text, built by the two-argument constructor or
 * parsed from the response's "data" array.
 */
package com.car.slave.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 行驶里程
 *
 */
public class Mileage {

	/**
	 * ID
	 */
	public String mileageId;

	/**
	 * 里程信息
	 */
	public String mileageInfo;

	public Mileage() {
	}

	public Mileage(String mileageId, String mileageInfo) {
		super();
		this.mileageId = mileageId;
		this.mileageInfo = mileageInfo;
	}

	/**
	 * 解析单个里程信息
	 */
	public static Mileage parserFromJson(JSONObject obj) {
		Mileage m = new Mileage();
		m.mileageId = obj.optString("mileage_id");
		m.mileageInfo = obj.optString("mileage_info");
		return m;
	}

	/**
	 * 解析里程信息列表
	 */
	public static List<Mileage> parserArrayFromJson(JSONObject obj) {
		List<Mileage> data = new ArrayList<Mileage>();
		try {
			// A missing "data" array throws on length() and is caught, giving an empty list. A
			// non-object element ends parsing, but earlier entries are kept.
			JSONArray array = obj.optJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				data.add(Mileage.parserFromJson(array.optJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

}
