/*
 * Holds a car brand as an id and a name, built either by the two-argument constructor or from
 * JSON. Unlike most list parsers here, parserArrayFromJson takes the array itself, which
 * CarBrandCategory passes in from each category's "list" key.
 */
package com.car.slave.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车型品牌
 *
 */
public class CarBrand {

	/**
	 * 品牌ID
	 */
	public String brandId;

	/**
	 * 品牌名称
	 */
	public String brandName;

	public CarBrand() {
	}

	public CarBrand(String brandId, String brandName) {
		super();
		this.brandId = brandId;
		this.brandName = brandName;
	}

	/**
	 * 解析单个车品牌信息
	 */
	public static CarBrand parserFromJson(JSONObject obj) {
		CarBrand cb = new CarBrand();
		cb.brandId = obj.optString("brand_id");
		cb.brandName = obj.optString("brand_name");
		return cb;
	}

	/**
	 * 解析车品牌信息列表
	 */
	public static List<CarBrand> parserArrayFromJson(JSONArray array) {
		List<CarBrand> data = new ArrayList<CarBrand>();
		try {
			for (int i = 0; i < array.length(); i++) {
				data.add(CarBrand.parserFromJson(array.optJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

}
