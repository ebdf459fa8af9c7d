package com.car.slave.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Base for the app's dialog fragments: once the view and the activity exist, the three init steps
 * run in order.
 */
public abstract class CzlBaseDialogFragment extends DialogFragment implements CzlIInitializeStep {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initViewData();
		initViewListener();
	}
}
