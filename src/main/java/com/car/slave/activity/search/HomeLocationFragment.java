/*
 * Shows a paged, pull-to-refresh list of home feed items (questions and hot articles) fetched by
 * HomeMessageRequest, filtered by the tag argument and, for the "g2" tag, by the user's current
 * city. Pulling down, or becoming visible with nothing cached, loads page 1 into the adapter;
 * pulling up fetches curPage+1 and appends it. The page-1 result is kept in data, so when the
 * fragment becomes visible again with cached items a SET_LIST message re-binds that list through
 * the handler instead of sending a request. onResume reloads when the stored city differs from the
 * one used by the last "g2" load.
 */
package com.car.slave.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.car.slave.R;
import com.car.slave.activity.MainActivity;
import com.car.slave.activity.homepage.QuestionDetailActivity;
import com.car.slave.activity.homepage.WebViewActivity;
import com.car.slave.adapter.HomePageAdapter;
import com.car.slave.base.CzlBaseFragment;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.HomeBaseMessage;
import com.car.slave.request.HomeMessageRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.List;

public class HomeLocationFragment extends CzlBaseFragment{
	/**
	 * Message code the handler uses to re-bind the cached data list to the adapter.
	 */
	public static final int SET_LIST = 0;
	private Activity mActivity;
	private HomePageAdapter mAdapter;
	private PullToRefreshListView mListView;
	/**
	 * Feed selector from the fragment arguments; it is sent with every request and compared
	 * against "g2" to decide whether the city filter is used.
	 */
	private String tag;
	/**
	 * Only assigned when tag is "g2", so for other tags it stays null and onResume never triggers
	 * a reload.
	 */
	private String location;        //当前城市
	/**
	 * Last page loaded; reset to 1 by a full reload and advanced only when a next-page request
	 * returns items.
	 */
	private int curPage = 1;
	/**
	 * Holds the last page-1 response so the list can be re-bound without a request.
	 */
	private List<HomeBaseMessage> data;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		// Requires arguments with a "tag" entry; if getArguments() returned null this line would
		// throw.
		tag=getArguments().getString("tag");
	}
	
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home_program, null);
	}
	 
	@Override
	public void initView() {
		// Uses getView(), so this only works once onCreateView has returned the inflated layout.
		mListView = (PullToRefreshListView) getView().findViewById(R.id.listView);
	}

	@Override
	public void initViewData() {
		// The cast means this fragment must be hosted by MainActivity.
		mAdapter = new HomePageAdapter((MainActivity)getActivity());
		mListView.setEmptyView(getView().findViewById(R.id.empty_layout));
		mListView.setScrollingWhileRefreshingEnabled(false);
		mListView.setAdapter(mAdapter);
		// BOTH enables pull-down and pull-up, which onRefresh tells apart by which end of the list
		// is showing.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public void initViewListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = null;
				// The pull-to-refresh list puts a header row at position 0, so list row 1 maps to
				// adapter item 0.
				position = position -1;
				// Type 1 items are questions opened in QuestionDetailActivity; type 2 items are
				// hot articles opened in WebViewActivity with "&type=article" appended to their
				// url.
				if (mAdapter.getData().get(position).getType() == 1) {
					HomeBaseMessage.HomeQuestion data = (HomeBaseMessage.HomeQuestion) mAdapter.getData().get(position);
					intent = new Intent(getActivity(),QuestionDetailActivity.class);
					intent.putExtra("id", data.id);
					intent.putExtra("share", data.share_url);
				}else if (mAdapter.getData().get(position).getType() == 2) {
				    HomeBaseMessage.HomeHot data = (HomeBaseMessage.HomeHot) mAdapter.getData().get(position);
					String u = data.url+"&type=article";
				    intent = new Intent(getActivity(),WebViewActivity.class);
				    intent.putExtra("type", "article");
				    intent.putExtra("id", data.id);
				    intent.putExtra("url", u);
					// The whole item is also passed, which requires the HomeHot instance to be
					// Serializable at runtime.
					intent.putExtra("data", (Serializable) mAdapter.getData().get(position));
				}
				startActivityWithAnim(intent);
			}
		});
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.isHeaderShown()) {
					loadingMessages();
				}else if (refreshView.isFooterShown()) {
					getNextHotAsk();
				}
			}

		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when a "g2" load has already happened (location non-null) and the saved
		// useful city now differs from the city used then.
		if ((location != null) && !(location.equals(UserPreferences.getInstance().getUsefulCity(mActivity).cityName))) {
			loadingMessages();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mAdapter = null;
	};
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// An empty or missing cache triggers a network load; otherwise the handler re-binds the
		// cache later on the main thread and resets curPage to 1.
		if (isVisibleToUser) {
			if ((data == null) || (data.size()== 0)) {
				loadingMessages();
			}else {
				handler.obtainMessage(SET_LIST).sendToTarget();
			}
		}
	}
	
	private void loadingMessages() {
		// Logged-out users send an empty user id.
		String id = "";
		if (!UserPreferences.getInstance().isLogined(mActivity)) {
			 id = "";
		}else {
			id = UserPreferences.getInstance().getUser(mActivity).user_id;
		}
		if (("g2").equals(tag)) {
			location = UserPreferences.getInstance().getUsefulCity(mActivity).cityName;
		}
		// Always page 1, with six items per page.
		HomeMessageRequest request = new HomeMessageRequest(mActivity,id,String.valueOf(1),"6",location,"",tag);
		request.start("正在加载数据", new Response.Listener<List<HomeBaseMessage>>() {
			@Override
			public void onResponse(List<HomeBaseMessage> response) {
				// The response is dropped if the view was destroyed (onDestroyView nulls the
				// adapter), but curPage is still reset and the refresh indicator stopped.
				if ((mAdapter != null) && (response != null)) {
					data = response;
					mAdapter.setData(response);
					mAdapter.notifyDataSetChanged();
				}
				curPage = 1;
				mListView.onRefreshComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only stops the refresh indicator; the current list stays as it was.
				mListView.onRefreshComplete();
			}
		});
	}
	
	protected void getNextHotAsk() {
		String id = "";
		if (!UserPreferences.getInstance().isLogined(mActivity)) {
			 id = "";
		}else {
			id = UserPreferences.getInstance().getUser(mActivity).user_id;
		}
		if (("g2").equals(tag)) {
			location = UserPreferences.getInstance().getUsefulCity(mActivity).cityName;
		}
		// Asks for the page after curPage; e.g. with curPage 2 this requests "3", and curPage
		// becomes 3 only if items come back.
		HomeMessageRequest request = new HomeMessageRequest(mActivity,id,String.valueOf(curPage+1),"6",location,"",tag);
		request.start("正在加载数据", new Response.Listener<List<HomeBaseMessage>>() {
			@Override
			public void onResponse(List<HomeBaseMessage> response) {
				// An empty page means the end of the feed: a toast is shown and curPage stays
				// unchanged, so the next pull asks for the same page again.
				if (response.size() == 0) {
					Toast.makeText(getActivity(), "已经没有更多了", Toast.LENGTH_SHORT).show();
					mListView.onRefreshComplete();
				}else if (mAdapter != null) {
					curPage ++;
					// Appends to the adapter's current list rather than replacing it.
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
	
	/**
	 * Created with the fragment on the main thread, so SET_LIST messages are handled on the UI
	 * thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_LIST:
				if (mAdapter != null) {
					mAdapter.setData(data);
					mAdapter.notifyDataSetChanged();
					curPage = 1;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
}
