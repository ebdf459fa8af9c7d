/*
 * A rise-animation popup tied to an AbstractActivity, which getActivity narrows to; its init
 * inflates the layout into itself and then runs the four init steps.
 */
package com.car.slave.util.structure;

import android.view.LayoutInflater;

import com.car.slave.base.CzlBaseRiseAnimPopView;

/**
 * 旧版上升动画弹出框：CzlBaseRiseAnimPopView 加上 initData 一步
 */
public abstract class AbstractRiseAnimPopView extends CzlBaseRiseAnimPopView implements IInitializeStep {

	public AbstractRiseAnimPopView(AbstractActivity activity) {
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
		// The layout is inflated first so that initView can find its child views.
		LayoutInflater.from(getActivity()).inflate(layoutId, this, true);
		initData();
		initView();
		initViewData();
		initViewListener();
	}
}
