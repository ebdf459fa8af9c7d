/*
 * Runs initData before the base Fragment's onActivityCreated steps, and adds a
 * startActivityForResult that slides the new screen in while the result still returns to this
 * Fragment.
 */
package com.car.slave.util.structure;

import android.content.Intent;
import android.os.Bundle;

import com.car.slave.R;
import com.car.slave.base.CzlBaseFragment;

/**
 * 旧版Fragment的基类：CzlBaseFragment 加上最先执行的 initData 一步
 */
public abstract class AbstractFragment extends CzlBaseFragment implements IInitializeStep {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 带动画的startActivityForResult，结果回到本Fragment
	 */
	public void startActivityForResultWithAnim(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		// The transition is set right after the start call so that it applies to that screen
		// change.
		getActivity().overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
	}
}
