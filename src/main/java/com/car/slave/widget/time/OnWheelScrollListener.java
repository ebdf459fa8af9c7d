package com.car.slave.widget.time;

/**
 * 滚轮滚动侦听器
 */
public interface OnWheelScrollListener {
	/**
	 * 回调当滚动开始。
	 *
	 * @param wheel 这滚动滚轮
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * 回调时滚动完成。
	 *
	 * @param wheel 这滚动滚轮
	 */
	void onScrollingFinished(WheelView wheel);

}
