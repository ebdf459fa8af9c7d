/*
 * Parses one car system with its maintenance categories, which PreserveCategory reads from
 * "items". No exception is caught here, so a missing array or element propagates up to
 * CarPreserve.parserFromJson, which catches it.
 */
package com.car.slave.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarSystem implements Serializable {

	/**
	 * 车的系统名称，譬如车身、机油系统等
	 */
	public String name;
	/**
	 * 维护项目分类
	 */
	public List<PreserveCategory> preserveCategoryList;
	
	/**
	 * 解析单个车辆系统信息
	 */
	public static CarSystem parserFromJson(JSONObject obj){
		CarSystem cs = new CarSystem();
		cs.name = obj.optString("name");
		cs.preserveCategoryList = PreserveCategory.parserArrayFromJson(obj.optJSONArray("items"));
		return cs;
	}
	
	/**
	 * 解析车辆系统信息列表
	 */
	public static List<CarSystem> parserArrayFromJson(JSONArray array){
		List<CarSystem> data=new ArrayList<CarSystem>();
		for(int i=0;i<array.length();i++){
			data.add(CarSystem.parserFromJson(array.optJSONObject(i)));
		}
		return data;
	}
	
}
