/*
 * Groups Preserve items under a name parsed from JSON. The parser never sets the state,
 * background, icon, text colour, count and expand fields, so they stay at their defaults until
 * other code fills them.
 */
package com.car.slave.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保养项目分类包括车身等
 *
 */
public class PreserveCategory  implements Serializable {

	/**
	 * 汽车系统名称
	 */
	public String name;
	
	/**
	 * 前端属性 状态
	 */
	public String state;
	
	/**
	 * 前端属性 背景ID
	 */
	public int backgroundId;
	
	/**
	 * 前端属性 图标ID
	 */
	public int iconId;
	
	/**
	 * 前端属性 文字颜色
	 */
	public String textColor;
	
	/**
	 * 前端属性 数量
	 */
	public int count;
	
	/**
	 * 是否展开列表
	 */
	public boolean expand;
	
	public int getItemtCount(){
		// Returns 0 instead of throwing when itemList was never set.
		return itemList == null ? 0 : itemList.size();
	}

	/**
	 * 需要维护项目列表
	 */
	public List<Preserve> itemList;
		
	/**
	 * 解析维护项目分类列表
	 */
	public static List<PreserveCategory> parserArrayFromJson(JSONArray array){
		List<PreserveCategory> data=new ArrayList<PreserveCategory>();
		for(int i=0;i<array.length();i++){
			// The array and each element must be non-null, because nothing here is caught and a
			// NullPointerException goes to the caller.
			JSONObject obj=array.optJSONObject(i);
			PreserveCategory ui = new PreserveCategory();
			ui.name = obj.optString("name");
			ui.itemList = Preserve.parserArrayFromJson(obj.optJSONArray("items"));
			data.add(ui);
		}
		return data;
	}
	
	
}
