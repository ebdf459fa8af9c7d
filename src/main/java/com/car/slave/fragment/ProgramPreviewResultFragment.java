/*
 * Lists the accessories that the CarPreserve from the arguments marks as needing maintenance, and
 * shows an empty-state text when there are none.
 */
package com.car.slave.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.adapter.ProgramResultAccessoryAdapter;
import com.car.slave.model.CarPreserve;
import com.car.slave.util.structure.AbstractFragment;

public class ProgramPreviewResultFragment extends AbstractFragment {
	private CarPreserve mCarPreserve;
	
	private ProgramResultAccessoryAdapter mAdapter;
	
	private ListView mListView;
	private TextView mEmptyView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_program_preview_result, null);
	}

	@Override
	public void initData() {
		mCarPreserve = (CarPreserve) getArguments().getSerializable("carPreserve");
		mAdapter = new ProgramResultAccessoryAdapter(getActivity());
		// The data is set before any view exists; initViewData later attaches the already filled
		// adapter.
		mAdapter.setData(mCarPreserve.getNeedPreserveList());
	}

	@Override
	public void initView() {
		mListView = (ListView) getView().findViewById(R.id.listView);
		mEmptyView = (TextView) getView().findViewById(R.id.emptyView);
	}

	@Override
	public void initViewData() {
		mListView.setAdapter(mAdapter);
		// The data does not change after initData, so this single check decides the empty state
		// for the fragment's whole life.
		if(mAdapter.getCount() == 0){
			mEmptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initViewListener() {
	}
}
