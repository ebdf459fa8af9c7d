/*
 * Reads car types, each an id and a name, from the response's "data" array, with failures caught
 * and the entries parsed so far returned.
 */
package com.car.slave.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarType {
	public String carTypeId;
	public String carTypeName;
	
	public static CarType parserFromJson(JSONObject obj) {
		CarType cb = new CarType();
		cb.carTypeId = obj.optString("car_type_id");
		// Leading and trailing whitespace is removed from the name. A missing key gives an empty
		// string, which trimming leaves unchanged.
		cb.carTypeName = obj.optString("car_type_name").trim();
		return cb;
	}

	/**
	 * 解析车型信息列表
	 */
	public static List<CarType> parserArrayFromJson(JSONObject rootObj) {
		List<CarType> data = new ArrayList<CarType>();
		try {
			JSONArray array = rootObj.optJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				data.add(CarType.parserFromJson(array.optJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
