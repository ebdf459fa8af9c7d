/*
 * Holds a maintenance plan parsed from the response's "data" object: its id, car type, mileage,
 * number, and a tree of CarSystem, PreserveCategory and Preserve objects read from "item_list".
 * The getters flatten or regroup that tree for display. getNeedPreserveList collects items of
 * status 1 and caches them, and getAllPreserveCategory concatenates every system's categories.
 * getAdvicePreserveCategory wraps every item whose status is not 3 in one category, and
 * getCarSystemMap keys categories by system name. Each getter reads carSystemList, which
 * parserFromJson sets.
 */
package com.car.slave.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CarPreserve implements Serializable {
	private static final long serialVersionUID = -5876508510217617409L;

	public String preserveId;

	public String carType;

	public List<CarSystem> carSystemList;

	public String curMileage;
	
	public String number;

	/** 申请方案时提交的车型ID（不在应答中） */
	public String carTypeId;

	/**
	 * 根据维护状态筛选需要做的项目
	 */
	private List<Preserve> needPreserveList;

	/**
	 * The first call builds and stores the list, and later calls return that same object, so later
	 * changes to carSystemList are not seen. A null carSystemList is caught and leaves an empty
	 * list cached.
	 */
	public List<Preserve> getNeedPreserveList() {
		if (needPreserveList != null) {
			return needPreserveList;
		}
		needPreserveList = new ArrayList<Preserve>();
		try {
			for (int i = 0; i < carSystemList.size(); i++) {
				List<PreserveCategory> pcList = carSystemList.get(i).preserveCategoryList;
				for (int j = 0; j < pcList.size(); j++) {
					List<Preserve> pList = pcList.get(j).itemList;
					for (int k = 0; k < pList.size(); k++) {
						if (1 == pList.get(k).itemStatus) {
							needPreserveList.add(pList.get(k));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return needPreserveList;
	}

	/**
	 * 获取所有的维护项目类别
	 */
	public List<PreserveCategory> getAllPreserveCategory() {
		List<PreserveCategory> pcList = new ArrayList<PreserveCategory>();
		try {
			for (int i = 0; i < carSystemList.size(); i++) {
				pcList.addAll(carSystemList.get(i).preserveCategoryList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pcList;
	}

	/**
	 * 将所有维护项目类别中状态不为3的项目汇总为一个建议项类别
	 */
	public List<PreserveCategory> getAdvicePreserveCategory() {
		// 先找建议项
		List<Preserve> data = new ArrayList<Preserve>();
		try {
			for (int i = 0; i < carSystemList.size(); i++) {
				List<PreserveCategory> pcList = carSystemList.get(i).preserveCategoryList;
				for (int j = 0; j < pcList.size(); j++) {
					List<Preserve> pList = pcList.get(j).itemList;
					for (int k = 0; k < pList.size(); k++) {
						// Example: items with statuses 1, 0 and 3 put the first two into the
						// single 建议项 category.
						if (3 != pList.get(k).itemStatus) {
							data.add(pList.get(k));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		PreserveCategory pc = new PreserveCategory();
		pc.name = "建议项";
		pc.itemList = data;
		List<PreserveCategory> pcData = new ArrayList<PreserveCategory>();
		pcData.add(pc);
		return pcData;
	}

	/**
	 * 获取各个机器系统的维护项目，展示个详尽的保养计划
	 */
	public Map<String, List<PreserveCategory>> getCarSystemMap() {
		// A HashMap keeps no system order, and a repeated system name keeps only the last system's
		// categories.
		Map<String, List<PreserveCategory>> pc = new HashMap<String, List<PreserveCategory>>();
		try {
			for (int i = 0; i < carSystemList.size(); i++) {
				CarSystem cs = carSystemList.get(i);
				pc.put(cs.name, cs.preserveCategoryList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pc;
	}

	public static CarPreserve parserFromJson(JSONObject rootObj) {
		CarPreserve cp = new CarPreserve();
		try {
			JSONObject dataObj = rootObj.optJSONObject("data");
			cp.preserveId = dataObj.optString("preserve_id");
			cp.carType = dataObj.optString("car_type");
			cp.curMileage = dataObj.optString("mileage");
			cp.number = dataObj.optString("number");
			cp.carSystemList = CarSystem.parserArrayFromJson(dataObj.optJSONArray("item_list"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return cp;
	}
}
