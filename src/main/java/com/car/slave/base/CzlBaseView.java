package com.car.slave.base;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * Base for the app's composite views: init(layout) inflates the layout into this view, then runs
 * the three init steps in order.
 */
public abstract class CzlBaseView extends LinearLayout implements CzlIInitializeStep {

	private final CzlBaseActivity activity;

	public CzlBaseView(CzlBaseActivity activity) {
		super(activity);
		this.activity = activity;
		setOrientation(VERTICAL);
	}

	public CzlBaseActivity getActivity() {
		return activity;
	}

	public void init(int layoutId) {
		LayoutInflater.from(activity).inflate(layoutId, this, true);
		initView();
		initViewData();
		initViewListener();
	}
}
