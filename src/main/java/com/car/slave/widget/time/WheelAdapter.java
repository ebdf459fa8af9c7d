package com.car.slave.widget.time;

/**
 * 滚轮调整器
 */
public interface WheelAdapter {

	/**
	 * 获取项目总数
	 *
	 * @return 这项目的数量
	 */
    int getItemsCount();

	/**
	 * 获取项索引
	 *
	 * @param index 项目索引
	 * @return 项目值
	 */
    String getItem(int index);

	/**
	 * 获取maximun长度。正确显示
	 * 
	 * @return 有符号的最长长度
	 */
    int getMaximumLength();
}
