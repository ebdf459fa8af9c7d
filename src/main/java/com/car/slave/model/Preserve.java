/*
 * Parses one maintenance item with its id, name, label, remark and status, plus an optional nested
 * product. CarPreserve filters these items by itemStatus.
 */
package com.car.slave.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保养项目
 *
 */
public class Preserve  implements Serializable {

	/**
	 * 项目ID
	 */
	public String itemId;

	/**
	 * 项目名称
	 */
	public String itemName;

	/**
	 * 项目备注
	 */
	public String itemLabel;

	/**
	 * 项目提示
	 */
	public String itemRemark;

	/**
	 * 项目状态 0：无需保养
	 * 
	 * 1：马上保养 3：建议保养
	 */
	public int itemStatus;
	
	/**
	上门价格
	*/
	public String productPrice;
	
	/**
	 * id
	 */
	public String productId;
	
	/**
	 * 产品名称
	 */
	public String productName;

	/**
	 * 解析单个预约项目信息
	 */
	public static Preserve parserFromJson(JSONObject obj) {
		Preserve p = new Preserve();
		p.itemId = obj.optString("item_id");
		p.itemName = obj.optString("item_name");
		p.itemLabel = obj.optString("item_label");
		p.itemRemark = obj.optString("item_remark");
		// A missing item_status reads as 0.
		p.itemStatus = obj.optInt("item_status");
		// Without a "product" object the three product fields stay null rather than becoming empty
		// strings.
		JSONObject pObj = obj.optJSONObject("product");
		if(pObj!=null){
			p.productId=pObj.optString("id");
			p.productName=pObj.optString("name");
			p.productPrice=pObj.optString("price");
		}
		return p;
	}

	/**
	 * 解析预约项目信息列表
	 */
	public static List<Preserve> parserArrayFromJson(JSONArray array) {
		List<Preserve> data = new ArrayList<Preserve>();
		// Nothing is caught here, so a null array or a non-object element throws to the caller.
		for (int i = 0; i < array.length(); i++) {
			data.add(Preserve.parserFromJson(array.optJSONObject(i)));
		}
		return data;
	}
}
