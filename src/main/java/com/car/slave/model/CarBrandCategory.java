/*
 * Groups car brands under a category name read from the "type" key, with the brands parsed by
 * CarBrand from the "list" key. parserArrayFromJson builds one category for each element of the
 * response's "data" array, and compareTo orders categories by name.
 */
package com.car.slave.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车型品牌分类
 *
 */
public class CarBrandCategory implements Comparable<CarBrandCategory>{
	
	public String categoryName;
	
	public List<CarBrand> carBrandList;

	@Override
	public int compareTo(CarBrandCategory another) {
		// A null name on this side makes the pair compare as equal instead of throwing.
		if (this.categoryName == null) {
			return 0;
		}
		return this.categoryName.compareTo(another.categoryName);
	}
	
	/**
	 * 解析单个车品牌分类信息
	 */
	public static CarBrandCategory parserFromJson(JSONObject obj) {
		CarBrandCategory cb = new CarBrandCategory();
		cb.categoryName = obj.optString("type");
		try {
			cb.carBrandList = CarBrand.parserArrayFromJson(obj.optJSONArray("list"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cb;
	}
	
	/**
	 * 解析车品牌分类信息列表
	 */
	public static List<CarBrandCategory> parserArrayFromJson(JSONObject rootObj) {
		List<CarBrandCategory> data = new ArrayList<CarBrandCategory>();
		try {
			JSONArray array = rootObj.optJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				CarBrandCategory cbc = CarBrandCategory.parserFromJson(array.optJSONObject(i));
				data.add(cbc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	
	
}
