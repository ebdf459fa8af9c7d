/*
 * A custom view tied to an AbstractActivity; it inflates its layout into itself and then runs the
 * four IInitializeStep steps, starting with initData.
 */
package com.car.slave.util.structure;

import android.view.LayoutInflater;

import com.car.slave.base.CzlBaseView;

/**
 * 旧版自定义View的基类：CzlBaseView 加上最先执行的 initData 一步
 */
public abstract class AbstractView extends CzlBaseView implements IInitializeStep {

	public AbstractView(AbstractActivity activity) {
		super(activity);
	}

	@Override
	public AbstractActivity getActivity() {
		return (AbstractActivity) super.getActivity();
	}

	/**
	 * 先载入布局，再依次执行initData、initView、initViewData、initViewListener
	 */
	@Override
	public void init(int layoutId) {
		// attachToRoot true adds the layout under this view, so initView can find its children.
		LayoutInflater.from(getActivity()).inflate(layoutId, this, true);
		initData();
		initView();
		initViewData();
		initViewListener();
	}
}
