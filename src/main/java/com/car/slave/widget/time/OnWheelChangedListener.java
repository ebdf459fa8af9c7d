package com.car.slave.widget.time;

/**
 * 滚轮改变侦听器
 */
public interface OnWheelChangedListener {
	/**
	 * 回调当滚轮值更改
	 *
	 * @param wheel 滚轮去改变
	 * @param oldValue 最后一个值
	 * @param newValue 当前值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
