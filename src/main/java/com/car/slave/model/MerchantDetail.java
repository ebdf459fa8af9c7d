/*
 * Parses one merchant's details from the response's "data" object, including its product list,
 * which Product.parserArrayFromJson reads from the "product" array. addCommentNumber raises the
 * stored comment count by one.
 */
package com.car.slave.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 商家详情
 */
public class MerchantDetail   implements Serializable {
	/**
	 * 商家ID
	 */
	public String id;
	
	/**
	 * 门店图片
	 */
	public String 	icon;
	/**
	 * 店名
	 */
	public String name;
	
	/**
	 * 简短地址
	 */
	public String shortAddress;
	
	/**
	 * 地址
	 */
	public String address;
	
	/**
	 * 距离
	 */
	public String distance;
	/**
	 * 电话
	 */
	public String telephone;
	
	/**
	 * 简介
	 */
	public String introduct;
	
	/**
	 * 经度
	 */
	public String longitude;
	/**
	 * 纬度
	 */
	public String latitude;
	/**
	 * 保养项目
	 */
	public List<Product> productList;
	
	/**
	 *国寿车险信息
	 */
	public int insure;
	
	/**
	 * 评论数量
	 */
	public int commentNumber;
	/**
	 * 评论星级
	 */
	public int star;
	
	/**
	 * Only the local count changes, and a line is printed to standard output.
	 */
	public void addCommentNumber(){
		System.out.println("++");
		commentNumber++;
	}
	/**
	 * 解析商家详情
	 */
	public static MerchantDetail parserObjFromJson(JSONObject rootObj){
		MerchantDetail m = new MerchantDetail();
		try {
			// A missing "data" object throws inside the try, so the caller still gets a non-null
			// MerchantDetail with every field at its default. A failure partway through keeps the
			// fields set before it.
			JSONObject obj=rootObj.optJSONObject("data");
			m.id = obj.optString("id");
			m.icon = obj.optString("icon");
			m.name = obj.optString("name");
			m.shortAddress = obj.optString("short_address");
			m.address = obj.optString("address");
			m.distance = obj.optString("distance");
			m.telephone = obj.optString("telephone");
			m.introduct = obj.optString("introduct");
			m.longitude = obj.optString("longitude");
			m.latitude = obj.optString("latitude");
			// Product's JSONArray overload catches a null array and returns an empty list, so a
			// missing "product" key does not stop insure, comment_number and star from being read.
			m.productList=Product.parserArrayFromJson(obj.optJSONArray("product"));
			m.insure=obj.optInt("insure");
			m.commentNumber=obj.optInt("comment_number");
			m.star=obj.optInt("star");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return m;
	}
}
