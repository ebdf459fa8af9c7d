/*
 * Declares four setup hooks, for loading data, building views, filling them and attaching
 * listeners, which implementers supply.
 */
package com.car.slave.util.structure;

public interface IInitializeStep {
	
	public void initData();
	
	public void initView();
	
	public void initViewData();
	
	public void initViewListener();

}
