/*
 * Converts between a user's brand, series and type ids and their pipe-joined string form.
 */
package com.car.slave.util;

import android.text.TextUtils;

import com.car.slave.model.User;

/**
 * 车型id串："品牌id|车系id|车型id"
 */
public class CarUtil {

	/**
	 * 拆成{品牌id, 车系id, 车型id}，总是三项；null或缺少的项为空串
	 */
	public static String[] getCarIdsFromString(String carIds) {
		String[] ids = new String[] { "", "", "" };
		if (carIds != null) {
			// Limit -1 keeps empty trailing parts, and parts beyond three are dropped. "12||"
			// gives {"12","",""}, and "1|2|3|4" gives {"1","2","3"}.
			String[] parts = carIds.split("\\|", -1);
			for (int i = 0; i < ids.length && i < parts.length; i++) {
				ids[i] = parts[i];
			}
		}
		return ids;
	}

	/**
	 * 用户已选车型时返回其id串，否则返回null
	 */
	public static String getCarIdStringFromUser(User user) {
		// Only the type id decides the result. Brand and series ids are appended as they are, and
		// a null one appends as "null".
		if (user == null || TextUtils.isEmpty(user.carTypeId)) {
			return null;
		}
		return new StringBuilder().append(user.carBrandId).append("|").append(user.carSeriesId).append("|")
				.append(user.carTypeId).toString();
	}
}
