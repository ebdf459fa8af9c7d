/*
 * One feedback row whose only state is whether it is expanded. getTest builds three rows, all
 * collapsed.
 */
package com.car.slave.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈记录
 *
 */
public class Feedback {

	/**
	 * 列表中是否展开
	 */
	public boolean expand;

	/**
	 * 反馈历史的示例数据（该列表不请求接口，行内文字来自布局）
	 */
	public static List<Feedback> getTest() {
		List<Feedback> data = new ArrayList<Feedback>();
		for (int i = 0; i < 3; i++) {
			data.add(new Feedback());
		}
		return data;
	}
}
