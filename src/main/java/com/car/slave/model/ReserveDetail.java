/*
 * Detail of one reservation, filled by Gson from the data object, so the field names must match
 * the JSON keys exactly.
 */
package com.car.slave.model;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 上门检测预定详情
 *
 */
public class ReserveDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	public String order_id;

	/**
	 * 状态 0：已提交 1：已确认 2：检测中 3：已取消 4：已完成
	 */
	public int status;

	public String car_type;

	public String car_number;

	public String order_time;

	public String address;

	public String engineer_name;

	public String engineer_mobile;

	public String remark;

	/**
	 * 解析预定详情，详情在"data"中
	 */
	public static ReserveDetail parserFromJson(JSONObject rootObj) {
		JSONObject data = rootObj.optJSONObject("data");
		// Without a data object the result is a blank detail with null strings and status 0.
		return data == null ? new ReserveDetail() : new Gson().fromJson(data.toString(), ReserveDetail.class);
	}
}
