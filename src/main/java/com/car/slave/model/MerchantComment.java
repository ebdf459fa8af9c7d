/*
 * Builds merchant comments from the response's "data" array, reading id, content, created_at and
 * star. Failures are caught, and the comments parsed so far are returned.
 */
package com.car.slave.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家的评论
 *
 */
public class MerchantComment{

	
	/**
	 * 评论ID
	 */
	public String id;

	/**
	 * 评论内容
	 */
	public String content;

	/**
	 * 是否展开
	 */
	public boolean expand;
	/**
	 * 评论时间
	 */
	public String createdDate;
	/**
	 * 评论星级
	 */
	public int star;
	/**
	 * 解析单个评论
	 */
	public static MerchantComment parserObjFromJson(JSONObject obj){
		// The parser never sets expand, so every parsed comment starts with expand false. A
		// missing star reads as 0.
		MerchantComment m = new MerchantComment();
		m.id = obj.optString("id");
		m.content = obj.optString("content");
		m.createdDate = obj.optString("created_at");
		m.star=obj.optInt("star");
		return m;
	}
	
	/**
	 * 解析评论列表
	 */
	public static List<MerchantComment> parserArrayFromJson(JSONObject obj){
		List<MerchantComment> list=new ArrayList<MerchantComment>();
		try {
			JSONArray array=obj.optJSONArray("data");
			for(int i=0;i<array.length();i++){
				list.add(MerchantComment.parserObjFromJson(array.optJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
