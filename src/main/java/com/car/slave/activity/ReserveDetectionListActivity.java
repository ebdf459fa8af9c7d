/*
 * Lists the logged-in user's detection orders from orderCheckList and opens
 * ReserveDetectionDetailActivity for a tapped row. The adapter is attached before the fetch, and a
 * successful reply replaces its data with Reserve.parserArrayFromJson's list. With no user id the
 * list is set empty and no request is sent. Failed or unsuccessful replies leave the current rows
 * in place.
 */
package com.car.slave.activity;

import com.car.slave.application.CzlApplication;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.adapter.ReserveDetectionListAdapter;
import com.car.slave.model.Reserve;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONObject;

public class ReserveDetectionListActivity  extends AbstractActivity{
	private ImageView mBack;
	private ListView mListView;
	private ReserveDetectionListAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_detection_list);
		init();
	}

	@Override
	public void initData() {
		mAdapter = new ReserveDetectionListAdapter(this);
	}
	
	@Override
	public void initView() {
		mBack			= (ImageView)findViewById(R.id.back);
		mListView 		= (ListView)findViewById(R.id.listView);
	}
	
	@Override
	public void initViewData() {	
		mListView.setAdapter(mAdapter);
		setProgramList(this);
	}

	@Override
	public void initViewListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivityWithAnim();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows come from the adapter's data, so each item is the Reserve that was parsed
				// from the reply.
				Reserve r = (Reserve) parent.getItemAtPosition(position);
				Intent intent = new Intent(ReserveDetectionListActivity.this, ReserveDetectionDetailActivity.class);
				// The id goes under "orderId", which is the extra the detail screen reads in
				// loadData.
				intent.putExtra("orderId", r.orederId);
				startActivityWithAnim(intent);
			}
		});
	}
	
	private void setProgramList(Context context) {
		final String userId = UserPreferences.getInstance().getUser(this).userId;
		// A missing user id clears the list instead of sending a request with a null user_id.
		if (userId == null) {
			mAdapter.setData(new ArrayList<Reserve>());
			mAdapter.notifyDataSetChanged();
		} else {
			final String url = Constant.host() + "orderCheckList";
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("user_id", userId);
			ZJSONRequest request = new ZJSONRequest(this, RequestUtil.getRequestGetUrl(url, params),
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LogUtil.v("预定列表%s", response.toString());
							// ParserJsonUtil decides success, and the rows are replaced only when
							// it approves the reply.
							if (ParserJsonUtil.isSuccess(ReserveDetectionListActivity.this, response)) {
								mAdapter.setData(Reserve.parserArrayFromJson(response));
								mAdapter.notifyDataSetChanged();
							}
						}
					});
			CzlApplication.getInstance().requestQueue.add(request);
		}
	}
}
