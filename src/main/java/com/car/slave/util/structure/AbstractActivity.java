package com.car.slave.util.structure;

import com.car.slave.base.CzlBaseActivity;

/**
 * 旧版页面的基类：CzlBaseActivity 加上最先执行的 initData 一步
 */
public abstract class AbstractActivity extends CzlBaseActivity implements IInitializeStep {

	/**
	 * initData 先于 initView、initViewData、initViewListener 执行
	 */
	@Override
	public void init() {
		initData();
		super.init();
	}
}
