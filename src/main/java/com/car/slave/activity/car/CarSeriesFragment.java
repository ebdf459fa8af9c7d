/*
 * Lists the series of one brand below a header row showing the brand name, and reports the tapped
 * series to the host activity. The brand arrives as the carBrand argument, and the list is filled
 * by a CarSeriesRequest keyed on its brandId. Taps go through CarSeriesListener, which the host
 * must implement.
 */
package com.car.slave.activity.car;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.activity.car.model.CarBrand;
import com.car.slave.activity.car.model.CarSeries;
import com.car.slave.adapter.CarSeriesAdapter;
import com.car.slave.base.CzlBaseFragment;
import com.car.slave.request.CarSeriesRequest;

import java.util.List;

/**
 * 车系详情
 */
public class CarSeriesFragment extends CzlBaseFragment {
	
	private CarBrand carBrand;
	
	private ListView listview;
	private CarSeriesAdapter mAdapter;
	
	// 车系的的接口
	private CarSeriesListener mListener;
	
	public interface CarSeriesListener {
		public void didCarSeries(CarSeries carSeries);
	}
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// If the activity does not implement CarSeriesListener, the cast fails, the exception
			// is only printed and mListener stays null.
			mListener = (CarSeriesListener)activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_car_series, null);
	}

	@Override
	public void initView() {
		// carBrand must be read before getHeaderView runs, because the header uses its brandName.
		carBrand = (CarBrand) getArguments().getSerializable("carBrand");
		listview = (ListView) getView().findViewById(R.id.listview);
		// The header is added here, before initViewData sets the adapter; older ListView versions
		// reject addHeaderView after setAdapter.
		listview.addHeaderView(getHeaderView());
	}

	@Override
	public void initViewData() {
		mAdapter = new CarSeriesAdapter(getActivity());
		listview.setAdapter(mAdapter);
		
		loadCarSeries();
	}

	@Override
	public void initViewListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Position 0 is the header, so positions shift by one: tapping position 3 reads
				// series index 2.
				if (position != 0) {
					CarSeries carSeries = mAdapter.getData().get(position - 1);
					mListener.didCarSeries(carSeries);
				}
			}
		});
	}
	
	/** 获取显示品牌名称的头部视图
	 * @return
	 */
	private View getHeaderView(){
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.car_adapter_series_group, null);
		TextView cn = (TextView) view.findViewById(R.id.car_name);
		cn.setText(carBrand.brandName);
		return view;
	}
	
	// 加载车系
	private void loadCarSeries() {
		CarSeriesRequest request = new CarSeriesRequest(getActivity(), carBrand.brandId);
		request.start("正在获取车系", new Response.Listener<List<CarSeries>>() {

			@Override
			public void onResponse(List<CarSeries> response) {
				// The response goes to the adapter, and notifyDataSetChanged makes the list redraw
				// with it.
				mAdapter.setData(response);
				mAdapter.notifyDataSetChanged();
			}
		}, null);
	}
	
}
