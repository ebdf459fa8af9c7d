/*
 * Parses merchant products whose id, name and price are read from product_-prefixed keys. The
 * JSONArray overload parses a bare array, as MerchantDetail does with "product". The JSONObject
 * overload reads the "data" array of a response. Both catch errors and return what they parsed.
 */
package com.car.slave.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家项目
 *
 */
public class Product  implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 *  项目ID
	 */
	public String id;
	
	/**
	 * 项目名称
	 */
	public String name;
	
	/**
	 *项目价格
	 */
	public String price;
	
	
	/**
	 * 解析单个项目
	 */
	public static Product parserFromJson(JSONObject obj){
		Product p = new Product();
		p.id=obj.optString("product_id");
		p.name=obj.optString("product_name");
		p.price=obj.optString("product_price");
		return p;
	}
	
	
	/**
	 * 解析项目列表
	 */
	public static List<Product> parserArrayFromJson(JSONArray array){
		List<Product> data=new ArrayList<Product>();
		try {
			// A null array throws on length() and is caught, giving an empty list.
			for(int i=0;i<array.length();i++){
				data.add(Product.parserFromJson(array.optJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * 解析项目列表
	 */
	public static List<Product> parserArrayFromJson(JSONObject rootObj){
		List<Product> data=new ArrayList<Product>();
		try {
			JSONArray array=rootObj.optJSONArray("data");
			for(int i=0;i<array.length();i++){
				data.add(Product.parserFromJson(array.optJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
