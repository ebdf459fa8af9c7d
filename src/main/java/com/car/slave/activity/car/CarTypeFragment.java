/*
 * Shows the car types of one series as an expandable list grouped by category, and passes the
 * tapped type to the host activity. The list starts empty. The host calls requestCarType with a
 * chosen series, which loads categories by the series id and fills the adapter. Taps go through
 * CarTypeLstener, which the host must implement.
 */
package com.car.slave.activity.car;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.activity.car.model.CarBrand;
import com.car.slave.activity.car.model.CarSeries;
import com.car.slave.activity.car.model.CarType;
import com.car.slave.activity.car.model.CarTypeCategory;
import com.car.slave.base.CzlBaseFragment;
import com.car.slave.request.CarTypeRequest;
import com.car.slave.util.ViewUtil;

import java.util.List;

/** 根据车系获取车型详情
 *
 */
public class CarTypeFragment extends CzlBaseFragment {

	private ExpandableListView mExListView;
	private CarStyleAdapter mAdapter;
	
	// 车型的接口
	private CarTypeLstener mListener;
	
	public interface CarTypeLstener {
		public void didCarType(CarType car);
	}
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// A host without CarTypeLstener makes this cast fail; the exception is printed and
			// mListener stays null.
			mListener = (CarTypeLstener)activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_car_type, null);
	}

	@Override
	public void initView() {
		mExListView = (ExpandableListView) getView().findViewById(R.id.expandable_listview);
	}

	@Override
	public void initViewData() {
		// mAdapter is created here, so requestCarType has to run after this point; before it, the
		// response handler would meet a null adapter.
		mAdapter = new CarStyleAdapter(getActivity());
		mExListView.setAdapter(mAdapter);
	}

	@Override
	public void initViewListener() {
		mExListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming group taps keeps categories from being collapsed by tapping their
				// headers.
				return true;
			}
		});
		
		mExListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				CarType car =mAdapter.getChild(groupPosition, childPosition);
				// Hands the type to the host, which in CarMessageActivity returns it as the
				// activity result.
				mListener.didCarType(car);
				return false;
			}
		});
		
	}
	
	// 请求车型
	public void requestCarType(CarBrand carBrand,CarSeries carSeries) {
		// Types are fetched by the series id alone.
		CarTypeRequest request = new CarTypeRequest(getActivity(), carSeries.seriesId);
		request.start("正在获取车型", new Response.Listener<List<CarTypeCategory>>() {
			
			@Override
			public void onResponse(List<CarTypeCategory> response) {
				mAdapter.setData(response);
				mAdapter.notifyDataSetChanged();
				
				ViewUtil.expandListView(mExListView);
			}
		}, null);
	}
	
}
