/*
 * Holds a price option as an id and text, created directly by the two-argument constructor or
 * parsed from the response's "data" array.
 */
package com.car.slave.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车型价格
 *
 */
public class Price {

	/**
	ID
	*/
	public String priceId;
	
	/**
	价格
	*/
	public String priceInfo;
	
	public Price(){}
	
	public Price(String priceId, String priceInfo) {
		super();
		this.priceId = priceId;
		this.priceInfo = priceInfo;
	}

	/**
	 * 解析单个价格信息
	 */
	public static Price parserFromJson(JSONObject obj){
		Price ui = new Price();
		ui.priceId = obj.optString("price_id");
		ui.priceInfo = obj.optString("price_info");
		return ui;
	}
	
	/**
	 * 解析价格信息列表
	 */
	public static List<Price> parserArrayFromJson(JSONObject obj){
		List<Price> data=new ArrayList<Price>();
		try {
			JSONArray array=obj.optJSONArray("data");
			// Failures are caught and the list parsed so far is returned, which is empty if "data"
			// is absent.
			for(int i=0;i<array.length();i++){
				data.add(Price.parserFromJson(array.optJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return data;
	}
	
	
}
