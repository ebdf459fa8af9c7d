/*
 * Turns a version-check response into an Edition, or returns null when "success" is not true or
 * when the "data" object cannot be read.
 */
package com.car.slave.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Edition  implements Serializable {
	public boolean isUpdate;
	public String url;
	public String remark;
	public boolean isForce;

	/**
	 * 解析版本信息
	 */
	public static Edition parserFromJson(JSONObject rootObj) {
		if(!rootObj.optBoolean("success")){
			return null;
		}
		Edition m = new Edition();
		try {
			JSONObject obj= rootObj.optJSONObject("data");
			m.url=obj.optString("channel_url");
			m.remark=obj.optString("remark");
			m.isForce=false;
			// An update is flagged only when channel_url is non-empty, and isForce is always left
			// false.
			if(!"".equals(m.url)){
				m.isUpdate=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			m = null;
		}
		return m;
	}
}
