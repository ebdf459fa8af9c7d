/*
 * Contract for the three setup steps that CzlBaseActivity.init calls in order: bind views, fill
 * data, attach listeners.
 */
package com.car.slave.base;

public interface CzlIInitializeStep {
	
	/**
	 * 第一步：初始化variable和bindViews
	 */
	public void initView();
	
	/**
	 * 第二步：设置view数据
	 */
	public void initViewData();

	/**
	 * 第三步：设置listener
	 */
	public void initViewListener();
}
