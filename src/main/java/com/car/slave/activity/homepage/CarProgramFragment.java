/*
 * Shows a paged list of home-page messages for the user's saved car, filtered by the "tag"
 * argument. Each message is either a question or a hot article. Pulling down reloads page 1
 * through requestCarProgram. Pulling up appends page curPage + 1 through loadNextData. Pages hold
 * 6 items each. The first page is cached in mData so that becoming visible again can restore it
 * through the handler. loadData runs after each first-page load and on resume. It enables or
 * disables pulling depending on login and car, and picks the underlined hint text.
 */
package com.car.slave.activity.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.car.slave.R;
import com.car.slave.activity.LoginActivity;
import com.car.slave.activity.MainActivity;
import com.car.slave.activity.car.CarBrandActivity;
import com.car.slave.adapter.HomePageAdapter;
import com.car.slave.base.CzlBaseFragment;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.Car;
import com.car.slave.model.HomeBaseMessage;
import com.car.slave.request.HomeMessageRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.List;

public class CarProgramFragment extends CzlBaseFragment {

	private Activity mActivity;
	private PullToRefreshListView mListView;
	private HomePageAdapter mAdapter;
	private Car car;
	private TextView remind;
	private String tag;
	private List<HomeBaseMessage> mData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		// The fragment must be created with arguments containing "tag". That value is sent with
		// every message request.
		tag = getArguments().getString("tag");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_car_program, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// loadData takes the stored car; the pages are loaded again only when it is another one
		String shownTypeId = car == null ? null : car.type_id;
		loadData();
		
		if (car!=null&&!car.type_id.equals(shownTypeId)) {
			requestCarProgram();
		}
		
	}
	
	@Override
	public void initView() {
		remind = (TextView) getView().findViewById(R.id.remind);
		mListView = (PullToRefreshListView) getView().findViewById(
				R.id.listView);
	}

	@Override
	public void initViewData() {
		
		LinearLayout emptyView = (LinearLayout) getView().findViewById(R.id.emptyView);
		
		mAdapter = new HomePageAdapter((MainActivity) mActivity);
		mListView.getRefreshableView().setEmptyView(emptyView);
		mListView.setScrollingWhileRefreshingEnabled(false);
		mListView.setAdapter(mAdapter);
		// Pulling in both directions is set here. loadData later narrows it to DISABLED when there
		// is no logged-in user or no car.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public void initViewListener() {
		remind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				// A logged-out user is sent to the login screen. A logged-in user is sent to pick
				// a car brand.
				if (!UserPreferences.getInstance().isLogined(mActivity)) {
					intent = new Intent(mActivity, LoginActivity.class);
				} else{
					intent = new Intent(mActivity, CarBrandActivity.class);
				}
				startActivityWithAnim(intent);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = null;
				// Positions reported by this list are one ahead of the adapter's data, so 1 is
				// subtracted. Position 1 maps to data index 0.
				int pos = position - 1;
				// Type 1 opens question details with its id and share URL. Type 2 opens the
				// article web view. The article URL gets "&type=article" appended, and the whole
				// message is passed as a Serializable.
				if (mAdapter.getData().get(pos).getType() == 1) {
					HomeBaseMessage.HomeQuestion data = (HomeBaseMessage.HomeQuestion) mAdapter.getData().get(pos);
					intent = new Intent(getActivity(),
							QuestionDetailActivity.class);
					intent.putExtra("id", data.id);
					intent.putExtra("share", data.share_url);
				} else if (mAdapter.getData().get(pos).getType() == 2) {
					HomeBaseMessage.HomeHot data = (HomeBaseMessage.HomeHot) mAdapter.getData().get(pos);
					String url = data.url+"&type=article";
					
					intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("type", "article");
					intent.putExtra("id", data.id);
					intent.putExtra("url", url);
					intent.putExtra("data", (Serializable)mAdapter.getData().get(pos));
				}
				startActivityWithAnim(intent);
			}
		});

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				requestCarProgram();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadNextData();
			}

		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// With nothing cached, the fragment loads the first page. Otherwise it re-shows the
			// cached first page through the handler.
			if (mData == null || mData.size() == 0) {
				loadData();
				requestCarProgram();
			} else {
				handler.obtainMessage(SET_LIST).sendToTarget();
			}
		}
	}
	
	public static final int SET_LIST = 0;
	private int curPage = 1;
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_LIST:
				if (mAdapter!=null) {
					mAdapter.setData(mData);
					mAdapter.notifyDataSetChanged();
					// Resetting to page 1 drops any appended pages from the adapter. The next
					// pull-up then asks for page 2 again.
					curPage = 1;
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void loadData() {

		// Pulling is allowed only when the user is logged in and has a saved car.
		if (UserPreferences.getInstance().isLogined(mActivity)
				&& UserPreferences.getInstance().getUserCar(mActivity) != null) {
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}

		if (!UserPreferences.getInstance().isLogined(mActivity)) {
			remind.setText(Html.fromHtml("<u>请登录后填写车辆信息查看</u>"));
		} else {
			car = UserPreferences.getInstance().getUserCar(mActivity);
			// A logged-in user without a car, or whose list already has rows, gets the add-car
			// hint. A car with an empty list gets the change-car hint.
			if (car == null || mAdapter.getCount() != 0) {
				remind.setText(Html.fromHtml("<u>添加车辆信息后可查看更多</u>"));
			} else {
				remind.setText(Html.fromHtml("<u>更换车辆信息后可查看更多</u>"));
			}
		}
	}

	/**
	 * 刷新列表数据
	 */
	private void requestCarProgram() {
		// The car is re-read each time, so a car changed elsewhere is used. No request is made
		// when there is no car.
		car = UserPreferences.getInstance().getUserCar(mActivity);
		if (car != null) {
			String id = UserPreferences.getInstance().getUserId(mActivity);
			HomeMessageRequest request = new HomeMessageRequest(mActivity, id,
					String.valueOf(1), "6", "", car.type_id,tag);
			request.start(new Response.Listener<List<HomeBaseMessage>>() {
				@Override
				public void onResponse(List<HomeBaseMessage> response) {
					// A null response keeps the previous rows. Either way the refresh indicator is
					// stopped.
					if (mAdapter != null && response != null) {
						mData = response;
						mAdapter.setData(response);
						mAdapter.notifyDataSetChanged();
					}
					mListView.onRefreshComplete();
					curPage = 1;
					

					// loadData runs after the adapter update so the hint reflects the new row
					// count.
					loadData();
				}

			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mListView.onRefreshComplete();
				}
			});
		}
	}

	/**
	 * 加载下一页数据
	 */
	protected void loadNextData() {
		car = UserPreferences.getInstance().getUserCar(mActivity);
		if (car != null) {
			String id = UserPreferences.getInstance().getUserId(mActivity);
			HomeMessageRequest request = new HomeMessageRequest(mActivity, id,
					String.valueOf(curPage + 1), "6", "", car.type_id,tag);
			request.start(new Response.Listener<List<HomeBaseMessage>>() {
				@Override
				public void onResponse(List<HomeBaseMessage> response) {
					// An empty page shows the "no more" toast and leaves curPage unchanged, so the
					// same page is asked for next time.
					if (response.size() == 0) {
						Toast.makeText(getActivity(), "已经没有更多了", Toast.LENGTH_SHORT)
								.show();
						mListView.onRefreshComplete();
						return;
					} else {
						// curPage advances only after a non-empty page arrives. The rows are
						// appended to the adapter's own list.
						curPage++;
						mAdapter.getData().addAll(response);
						mAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete();
					}
				}

			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mListView.onRefreshComplete();
				}
			});
		}
	}

}
