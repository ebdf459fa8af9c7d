/*
 * Parses merchant entries from the response's "data" array. Location, distance and price are kept
 * as strings, while insure, comment count and star rating are kept as integers.
 */
package com.car.slave.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页保养广告
 *
 */
public class Merchant  implements Serializable {

	/**
	 * 商家ID
	 */
	public String id;
	
	/**
	 * 广告图片
	 */
	public String icon;
	/**
	 * 店名
	 */
	public String name;
	
	/**
	 * 地址
	 */
	public String address;
	
	/**
	 * 距离
	 */
	public String distance;
	/**
	 * 保养价格
	 */
	public String price;
	
	/**
	 * 经度
	 */
	public String longitude;
	/**
	 * 纬度
	 */
	public String latitude;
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
	 * 解析单个广告实体
	 */
	public static Merchant parserObjFromJson(JSONObject obj){
		Merchant m = new Merchant();
		m.id = obj.optString("id");
		m.icon = obj.optString("icon");
		m.name = obj.optString("name");
		m.address = obj.optString("address");
		m.distance = obj.optString("distance");
		m.price = obj.optString("price");
		m.longitude = obj.optString("longitude");
		m.latitude = obj.optString("latitude");
		// optInt returns 0 for a missing or non-numeric key, so an absent star rating or comment
		// count reads as zero.
		m.insure=obj.optInt("insure");
		m.commentNumber=obj.optInt("comment_number");
		m.star=obj.optInt("star");
		return m;
	}
	
	/**
	 * 解析广告实体列表
	 */
	public static List<Merchant> parserArrayFromJson(JSONObject obj){
		List<Merchant> list=new ArrayList<Merchant>();
		try {
			JSONArray array=obj.optJSONArray("data");
			// Parsing stops at the first element that is not an object, but the merchants read
			// before it are still returned.
			for(int i=0;i<array.length();i++){
				list.add(Merchant.parserObjFromJson(array.optJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
