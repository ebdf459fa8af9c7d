/*
 * Shows one car's maintenance preview: a header with the car type, number and mileage, and an
 * expandable list of preserve categories filtered by a five-tab segmented control. The CarPreserve
 * and an isFromSimilar flag come from the fragment arguments. The tab listener picks a category
 * list from the CarPreserve and pushes it into the single adapter.
 */
package com.car.slave.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.adapter.ProgramDetectionExpandAdapter;
import com.car.slave.model.CarPreserve;
import com.car.slave.model.PreserveCategory;
import com.car.slave.util.CommonUtil;
import com.car.slave.util.ViewUtil;
import com.car.slave.util.structure.AbstractFragment;
import com.car.slave.widget.SegmentedView;

import java.util.List;

public class ProgramPreviewItemFragment extends AbstractFragment {
	private CarPreserve mCarPreserve;
	
	private TextView mCarType, mNumber, mCurMileage;
	private SegmentedView mSegmentedView;
	private ExpandableListView mExpandListView;
	private ProgramDetectionExpandAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_program_preview_item, null);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the superclass call, which must already have found mSegmentedView and added
		// its tabs; selecting tab 0 starts the view on 全部.
		mSegmentedView.setTabSelected(0);
	}	

	@Override
	public void initData() {
		// The arguments must carry a Serializable CarPreserve under "carPreserve"; getBoolean
		// returns false when isFromSimilar is absent.
		mCarPreserve = (CarPreserve) getArguments().getSerializable("carPreserve");
		mAdapter = new ProgramDetectionExpandAdapter(getActivity(), getArguments().getBoolean("isFromSimilar"));
	}

	@Override
	public void initView() {
		mCarType = (TextView) getView().findViewById(R.id.carType);
		mNumber = (TextView) getView().findViewById(R.id.number);
		mCurMileage = (TextView) getView().findViewById(R.id.curMileage);
		
		mSegmentedView = (SegmentedView) getView().findViewById(R.id.segmetedView);
		mExpandListView = (ExpandableListView) getView().findViewById(R.id.expandListView);
	}

	@Override
	public void initViewData() {
		mCarType.setText(mCarPreserve.carType);
		mNumber.setText(mCarPreserve.number);
		mCurMileage.setText(CommonUtil.mileageFormat(mCarPreserve.curMileage));
		
		initSegmentedViewData();
		// The adapter is attached here before any tab has given it data; the category lists arrive
		// through the tab listener.
		mExpandListView.setAdapter(mAdapter);
		ViewUtil.expandListView(mExpandListView);
	}
	/**
	 * The order of these tabs fixes the indexes the listener maps: 0 is 全部, 1 to 3 are the
	 * car-system map keys and 4 is advice. The left and right drawables mark the end tabs.
	 */
	private void initSegmentedViewData(){
		mSegmentedView.setTabTextColorId(R.color.segment_text_color_green);
		mSegmentedView.setTabTextSize(14);
		mSegmentedView.setTabTextBold(false);
		mSegmentedView.addTabWithLabel("全部", R.drawable.segmented_tab_left_green);
		mSegmentedView.addTabWithLabel("发动机", R.drawable.segmented_tab_center_green);
		mSegmentedView.addTabWithLabel("内部", R.drawable.segmented_tab_center_green);
		mSegmentedView.addTabWithLabel("外部", R.drawable.segmented_tab_center_green);
		mSegmentedView.addTabWithLabel("建议", R.drawable.segmented_tab_right_green);
	}

	@Override
	public void initViewListener() {
		mSegmentedView.setOnValueChageListener(new SegmentedView.OnValueChageListener() {
			@Override
			public void valueChange(int index) {
				// Any index outside 0 to 4, or a system key missing from the map, leaves data
				// null, and that null is passed to setData as it is.
				List<PreserveCategory> data = null;
				if(index == 0){
					data = mCarPreserve.getAllPreserveCategory();
				}else if(1 == index){
					data = mCarPreserve.getCarSystemMap().get("发动机");
				}else if(2 == index){
					data = mCarPreserve.getCarSystemMap().get("内部");
				}else if(3 == index){
					data = mCarPreserve.getCarSystemMap().get("外部");
				}else if(4 == index){
					data = mCarPreserve.getAdvicePreserveCategory();
				}

				mAdapter.setData(data);
				// After setData the adapter is set again and the list re-expanded through
				// ViewUtil, so each tab switch rebuilds the list.
				mExpandListView.setAdapter(mAdapter);
				ViewUtil.expandListView(mExpandListView);
			}
		});
	}
}
