/*
 * Base for header rows in the city list; each one supplies the label it adds to the letter index
 * bar.
 */
package com.car.slave.activity.city;

import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;

public abstract class CityHeaderView extends CzlBaseView{

	public CityHeaderView(CzlBaseActivity activity) {
		super(activity);

	}

	/**
	 * 返回右侧字母索引栏对应的文本
	 */
	public abstract String getIndexTitle();
}
