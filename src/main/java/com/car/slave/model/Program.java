/*
 * Summarises maintenance plans from the response's "data" array. status and smart are read as
 * integers and the other fields as strings, and failures return the plans parsed so far.
 */
package com.car.slave.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保养方案总览
 *
 */
public class Program {

	public String preserve_id;
	public String brand_icon;
	public String carType;
	public String mileage;
	public String price;
	public String number;
	public int status;
	public int smart;

	@Override
	public boolean equals(Object o) {
		// Two programs are equal when their preserve_id strings match, so list methods such as
		// contains or remove find a plan by its id. Any other object falls back to identity
		// comparison.
		if (o instanceof Program) {
			Program p = (Program) o;
			return this.preserve_id.equals(p.preserve_id);
		} else {
			return super.equals(o);
		}
	}

	/**
	 * 解析单个保养方案
	 */
	public static Program parserFromJson(JSONObject obj) {
		Program p = new Program();
		p.preserve_id = obj.optString("preserve_id");
		p.brand_icon = obj.optString("brand_icon");
		p.carType = obj.optString("car_type");
		p.mileage = obj.optString("mileage");
		p.price = obj.optString("price");
		p.number = obj.optString("number");
		// Missing status or smart keys read as 0.
		p.status = obj.optInt("status");
		p.smart = obj.optInt("smart");
		return p;
	}

	/**
	 * 解析保养方案列表
	 */
	public static List<Program> parserArrayFromJson(JSONObject obj) {
		List<Program> data = new ArrayList<Program>();
		try {
			JSONArray array = obj.optJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				data.add(Program.parserFromJson(array.optJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

}
