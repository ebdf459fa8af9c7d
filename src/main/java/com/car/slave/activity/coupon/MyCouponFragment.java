/*
 * Lists the user's coupons and benefits for their saved city. Tapping one logs a TalkingData event
 * with the coupon title and opens its link through an ACTION_VIEW intent. The list is fetched in
 * initViewData. It can be fetched again from outside through refishList, which shows the same
 * loading message.
 */
package com.car.slave.activity.coupon;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.adapter.MyCouponAdapter;
import com.car.slave.base.CzlBaseFragment;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.Coupon;
import com.car.slave.request.UserWelfareRequest;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class MyCouponFragment extends CzlBaseFragment {

	private ListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_coupon, null);
	}

	@Override
	public void initView() {
		mListView = (ListView) getView().findViewById(R.id.listView);
	}

	@Override
	public void initViewData() {
		requestCouponList();
	}

	@Override
	public void initViewListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked row is looked up in the adapter currently set on the list. That
				// adapter is replaced on every successful load.
				Coupon coupon = ((MyCouponAdapter) mListView.getAdapter()).getItem(position);
				TCAgent.onEvent(getActivity(), "我的福利", coupon.title);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The coupon's link string is parsed as-is into the URI the viewing activity
				// receives.
				intent.setData(Uri.parse(coupon.link));
				startActivity(intent);
			}
		});
	}

	private void requestCouponList() {

		String userId = UserPreferences.getInstance().getUserId(getActivity());
		// The request is tied to the city name from the user's saved useful city, alongside the
		// user id.
		String location = UserPreferences.getInstance().getUsefulCity(getActivity()).cityName;

		UserWelfareRequest request = new UserWelfareRequest(getActivity(),
				userId, location);
		request.start("正在加载数据..", new Response.Listener<List<Coupon>>() {

			@Override
			public void onResponse(List<Coupon> response) {
				// A new adapter is built for every response instead of refreshing the old one.
				// Each reload therefore starts the list from the top.
				MyCouponAdapter adapter = new MyCouponAdapter(getActivity());
				adapter.setData(response);
				mListView.setAdapter(adapter);
			}
		}, null);
	}

	/**
	 * Public hook for outside callers to reload the list. It issues a fresh request.
	 */
	public void refishList() {
		requestCouponList();
	}

}
