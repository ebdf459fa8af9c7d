/*
 * Shows the user's notifications in a pull-to-refresh list that loads ten at a time, opens an
 * item's target screen on tap, and supports multi-select deletion. Pulling down reloads page 1 and
 * resets curPage; pulling up asks for curPage + 1 and appends it. The edit button toggles the
 * adapter's selection mode and the delete bar. The adapter reports selection changes through
 * initColor, which sets textColor, and the delete button acts only while textColor is false.
 * Deletion removes rows locally at once and restores a snapshot if the server call fails.
 */
package com.car.slave.activity.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.car.slave.R;
import com.car.slave.activity.coupon.AdvertActivity;
import com.car.slave.activity.personal.CollectionWebViewActivity;
import com.car.slave.adapter.NotificationCenterAdapter;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.NotificationCenter;
import com.car.slave.request.NotificationCenterDeleteRequest;
import com.car.slave.request.NotificationCenterRequest;
import com.car.slave.request.NotificationStatusRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知中心
 */
public class NotificationCenterActivity extends CzlBaseActivity implements com.car.slave.adapter.NotificationCenterAdapter.SelectCallBack{

	private PullToRefreshListView mListView;
	private TextView editor;
	private NotificationCenterAdapter mAdapter;
	private RelativeLayout delectLayout;
	/**
	 * Last page number loaded, starting at 1; after pages 1 and 2 have loaded it holds 2, so the
	 * next pull-up asks for page 3.
	 */
	private int curPage = 1;
	private TextView delect;
	// 判断按钮颜色
	private boolean textColor = true;
	private List<NotificationCenter> mData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_center);
		init();
	}
	@Override
	public void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		editor = (TextView) findViewById(R.id.editor);
		delectLayout = (RelativeLayout) findViewById(R.id.delect_layout);
		delect = (TextView) findViewById(R.id.delect);
	}

	@Override
	public void initViewData() {
		mAdapter = new NotificationCenterAdapter(this);
		// The empty layout shows in place of the list whenever the adapter has no rows.
		mListView.setEmptyView(findViewById(R.id.empty_layout));
		mListView.setScrollingWhileRefreshingEnabled(false);
		mListView.setAdapter(mAdapter);
		// 上拉下拉刷新
		mListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		mAdapter.setListener(this);
		// The first load runs only after the adapter and its listener are set, so the response has
		// an adapter to fill.
		loadingListData();
	}

	@Override
	public void initViewListener() {
		editor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's own label holds the mode. While it reads 编辑 (edit), a tap puts the
				// adapter into selection mode, relabels the button 取消 (cancel) and shows the
				// delete bar. The next tap reverses all three.
				if("编辑".equals(editor.getText().toString())){
					editor.setText("取消");
					mAdapter.setTag(true);
					delectLayout.setVisibility(View.VISIBLE);
				}else{
					editor.setText("编辑");
					mAdapter.setTag(false);
					delectLayout.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A shown header means a pull-down, which reloads from page 1; a shown footer
				// means a pull-up, which fetches the next page.
				if (refreshView.isHeaderShown()) {
					loadingListData();
				}else if (refreshView.isFooterShown()) {
					getNextListData();
				}
			}
		});
		delect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// textColor is false only after initColor has found at least one selected row, so
				// a tap with nothing selected does nothing.
				if (!textColor) {
					deleteItem();
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions from the pull-to-refresh list count its header row, so position 1 maps
				// to index 0 of the adapter data.
				NotificationCenter centerData = mAdapter.getData().get(position - 1);
				// The read state is sent to the server and also set locally at once, without
				// waiting for the reply, so the row redraws as read immediately.
				changeReadStatus(centerData.id);
				
				centerData.is_read = "1";
				mAdapter.notifyDataSetChanged();
				Intent intent = null;
				// Type 0 opens nothing. Type 1 opens the article page with its url plus
				// &type=article, so a url ending ?id=5 loads ?id=5&type=article. Type 2 opens the
				// advert screen, and only when a url is present.
				if("0".equals(centerData.type)){
					return;
				}else if("1".equals(centerData.type)){
					String u = centerData.url + "&type=article";
					intent = new Intent(NotificationCenterActivity.this, NotificationCenterWebViewActivity.class);
					intent.putExtra("type", "article");
					intent.putExtra("id", centerData.type_id);
					intent.putExtra("url", u);
					intent.putExtra("title", centerData.title);
					intent.putExtra("content", centerData.content);
					intent.putExtra("share_url", centerData.share_url);
				}else if("2".equals(centerData.type)){
					if(TextUtils.isEmpty(centerData.url)){
						return;
					}
					intent = new Intent(NotificationCenterActivity.this, AdvertActivity.class);
					intent.putExtra("tag", centerData.url);
				}
				startActivityWithAnim(intent);
			}
		});
	}
	
	/**
	 * The reply is ignored and no error listener is given, so the caller never learns the outcome.
	 */
	private void changeReadStatus(String id) {
		String userId = UserPreferences.getInstance().getUserId(this);
		NotificationStatusRequest request = new NotificationStatusRequest(this, userId, id);
		request.start(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
			}
		}, null);
	}
	
	private void loadingListData() {
		String userId = UserPreferences.getInstance().getUserId(this);
		// Always asks for page 1 with 10 rows and replaces the adapter data, so a pull-down drops
		// any pages appended earlier.
		NotificationCenterRequest request = new NotificationCenterRequest(this, userId, String.valueOf(1), "10");
		request.start("正在加载数据", new Response.Listener<List<NotificationCenter>>() {
			@Override
			public void onResponse(List<NotificationCenter> response) {
				if (mAdapter != null && response != null) {
					mData = response;
					mAdapter.setData(response);
					mAdapter.init();
					mAdapter.notifyDataSetChanged();
				}
				// curPage resets even when the response is null, and both listeners call
				// onRefreshComplete, so the refresh indicator stops on success and on error.
				curPage = 1;
				mListView.onRefreshComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mListView.onRefreshComplete();
			}
		});
	}
	
	protected void getNextListData() {
		String userId = UserPreferences.getInstance().getUserId(this);
		NotificationCenterRequest request = new NotificationCenterRequest(this, userId, String.valueOf(curPage+1), "10");
		request.start("正在加载数据", new Response.Listener<List<NotificationCenter>>() {
			@Override
			public void onResponse(List<NotificationCenter> response) {
				// An empty page leaves curPage unchanged, so the next pull-up asks for the same
				// page again.
				if (response.size() == 0) {
					Toast.makeText(NotificationCenterActivity.this, "已经没有更多了", Toast.LENGTH_SHORT).show();
					mListView.onRefreshComplete();
				}else {
					// curPage advances only when a non-empty page arrives: with curPage 2 a
					// pull-up requests page 3, and if rows come back curPage becomes 3.
					curPage = curPage + 1;
					mAdapter.getData().addAll(response);
					mAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete();
					mAdapter.init();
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
	 * 删除item
	 */
	protected void deleteItem() {
		// The button is reset to the no-selection state before the request goes out, so further
		// taps do nothing until a row is selected again.
		delect.setTextColor(Color.parseColor("#999999"));
		textColor = true;
        StringBuffer sb = new StringBuffer();
        // Builds a comma-separated id list from the selected indexes. With rows 0 and 2 selected
        // and ids a and c, it becomes "a,c,", and the next line trims the trailing comma to "a,c".
        for (int i = 0; i < NotificationCenterAdapter.isSelected.size(); i++) {
            if (NotificationCenterAdapter.isSelected.get(i)) {
                String itemId = mAdapter.getData().get(i).id;
                sb.append(itemId+",");
            }
        }
        sb.delete(sb.length()-1, sb.length());
        // A copy of the rows taken before anything is removed, so the error listener can put them
        // back.
        final List<NotificationCenter> before = new ArrayList<NotificationCenter>(mAdapter.getData());
        // Removes from the highest index down so that each removal leaves the earlier selected
        // indexes in place. With rows 1 and 3 selected, row 3 is removed first and row 1 is still
        // at index 1.
        for (int i = NotificationCenterAdapter.isSelected.size() - 1; i >= 0; i--) {
            if (NotificationCenterAdapter.isSelected.get(i)) {
                mAdapter.getData().remove(i);
            }
        }
        mAdapter.notifyDataSetChanged();
        mAdapter.init();
        String userId = UserPreferences.getInstance().getUser(this).user_id;
        NotificationCenterDeleteRequest request = new NotificationCenterDeleteRequest(this, userId, sb.toString());
        request.start(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
	        	mAdapter.notifyDataSetChanged();
	            mAdapter.init();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the snapshot replaces the adapter data, so the deleted rows reappear,
				// and a toast reports the failure.
				mAdapter.setData(before);
				mAdapter.init();
				mAdapter.notifyDataSetChanged();
				Toast.makeText(NotificationCenterActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void initColor() {
		// Stops at the first selected row, leaving textColor false. If no row is selected the loop
		// leaves it true, and with an empty flag list the loop never runs and textColor keeps its
		// previous value.
		for (int i = 0; i < NotificationCenterAdapter.isSelected.size(); i++) {
            if (NotificationCenterAdapter.isSelected.get(i)) {
                textColor = false;
                break;
            }else {
            	textColor = true;
            }
        }
		if (!textColor) {
			delect.setTextColor(Color.parseColor("#fa5151"));
		}else {
			delect.setTextColor(Color.parseColor("#999999"));
		}
	}


}
