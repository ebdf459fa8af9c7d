/*
 * Keeps a protected data field that mirrors getData of CzlBaseAdapter and is refreshed after each
 * setData, so subclasses can read the list directly.
 */
package com.car.slave.util.structure;

import android.content.Context;

import com.car.slave.base.CzlBaseAdapter;

import java.util.List;

/**
 * 旧版列表Adapter的基类：CzlBaseAdapter，子类可直接读 data
 */
public abstract class AbstractBaseAdapter<T> extends CzlBaseAdapter<T> {

	/**
	 * Runs as a field initializer, after the super constructor returns.
	 */
	protected List<T> data = getData();

	public AbstractBaseAdapter(Context context) {
		super(context);
	}

	@Override
	public void setData(List<T> data) {
		super.setData(data);
		this.data = getData();
	}

	@Override
	public T getItem(int position) {
		return super.getItem(position);
	}
}
