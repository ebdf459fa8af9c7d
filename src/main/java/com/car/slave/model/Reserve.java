/*
 * Reads reservation list rows from org.json objects. parserArrayFromJson walks the data array and
 * hands each element to parserFromJson, which copies the fields by key. The opt getters turn
 * missing keys into empty strings and a status of 0.
 */
package com.car.slave.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上门检测预定（列表项）
 *
 */
public class Reserve implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 订单ID
	 */
	public String orederId;

	/**
	 * 车型
	 */
	public String carType;

	/**
	 * 车牌
	 */
	public String carNumber;

	/**
	 * 预定时间
	 */
	public String orderTime;

	/**
	 * 状态，与ReserveDetail.status相同
	 */
	public int status;

	/**
	 * 状态说明
	 */
	public String statusName;

	public static Reserve parserFromJson(JSONObject obj) {
		Reserve r = new Reserve();
		// optString gives an empty string for a missing key, so these fields are never null.
		r.orederId = obj.optString("order_id");
		r.carType = obj.optString("car_type");
		r.carNumber = obj.optString("car_number");
		r.orderTime = obj.optString("order_time");
		// A missing or non-numeric status becomes 0, the submitted state listed in ReserveDetail.
		r.status = obj.optInt("status");
		r.statusName = obj.optString("status_name");
		return r;
	}

	/**
	 * 解析预定列表，数组在"data"中
	 */
	public static List<Reserve> parserArrayFromJson(JSONObject rootObj) {
		List<Reserve> data = new ArrayList<Reserve>();
		try {
			JSONArray array = rootObj.optJSONArray("data");
			// A missing data array or a null element throws inside the try. Either way the catch
			// returns the rows parsed before the failure, which is an empty list if the array
			// itself is missing.
			for (int i = 0; i < array.length(); i++) {
				data.add(Reserve.parserFromJson(array.optJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
