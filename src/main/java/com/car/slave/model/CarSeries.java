/*
 * Reads car series entries, each an id and a name, from the "data" array of a response.
 * parserArrayFromJson catches any parse failure and returns the entries read before it, which is
 * an empty list when "data" is absent.
 */
package com.car.slave.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车型系列
 *
 */
public class CarSeries {

	/**
	 * 系列ID
	 */
	public String seriesId;
	
	/**
	 * 系列名称
	 */
	public String seriesName;
	
	/**
	 * 解析单个车系列信息
	 */
	public static CarSeries parserFromJson(JSONObject obj){
		CarSeries cb = new CarSeries();
		cb.seriesId = obj.optString("series_id");
		cb.seriesName = obj.optString("series_name");
		return cb;
	}
	
	/**
	 * 解析车系列信息列表
	 */
	public static List<CarSeries> parserArrayFromJson(JSONObject rootObj){
		List<CarSeries> data=new ArrayList<CarSeries>();
		try {
			JSONArray array=rootObj.optJSONArray("data");
			for(int i=0;i<array.length();i++){
				data.add(CarSeries.parserFromJson(array.optJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
