package com.car.slave.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base for the app's fragments: once the view and the activity exist, the three init steps run in
 * order.
 */
public abstract class CzlBaseFragment extends Fragment implements CzlIInitializeStep {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initViewData();
		initViewListener();
	}

	/**
	 * 带动画的打开activity方式
	 */
	public void startActivityWithAnim(Intent intent) {
		((CzlBaseActivity) getActivity()).startActivityWithAnim(intent);
	}
}
