/*
 * Shows the user's feedback entries in a list. The adapter is filled from Feedback.getTest() when
 * the views are looked up, and it is attached to the list in initViewData.
 */
package com.car.slave.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.car.slave.R;
import com.car.slave.adapter.UserFeedbackListAdapter;
import com.car.slave.model.Feedback;
import com.car.slave.util.structure.AbstractFragment;

public class UserFeedbackListFragment extends AbstractFragment {
	private ListView listView;
	private UserFeedbackListAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_feedback_list, null);
	}
	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		listView = (ListView) getView().findViewById(R.id.listView);
		// initViewData attaches mAdapter, so it relies on this method having run first.
		mAdapter = new UserFeedbackListAdapter(getActivity());
		mAdapter.setData(Feedback.getTest());
	}

	@Override
	public void initViewData() {
		listView.setAdapter(mAdapter);
	}

	@Override
	public void initViewListener() {

	}

}
