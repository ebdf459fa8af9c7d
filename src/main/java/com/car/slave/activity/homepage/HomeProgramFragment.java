/*
 * Shows one tab of the home feed as a pull-to-refresh list that holds question items and article
 * items, chosen by the "tag" fragment argument. Pulling down calls loadingMessages, which fetches
 * page 1 and replaces the list. Pulling up calls getNextHotAsk, which fetches page curPage + 1 and
 * appends it. When the tab becomes visible, it either loads for the first time or rebinds the
 * cached data through the handler. Tapping a row opens a question detail screen or an article web
 * view, depending on the item type.
 */
package com.car.slave.activity.homepage;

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
import com.car.slave.adapter.HomePageAdapter;
import com.car.slave.base.CzlBaseFragment;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.HomeBaseMessage;
import com.car.slave.request.HomeMessageRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.List;

public class HomeProgramFragment extends CzlBaseFragment{
	
	public static final int SET_LIST = 0;
	/**
	 * curPage is the last page merged into the list. It is reset to 1 by a full reload and goes up
	 * only when a next-page request returns items.
	 */
	private int curPage = 1;
    private List<HomeBaseMessage> data;
	private HomePageAdapter mAdapter;
    private PullToRefreshListView mListView;
    private Activity mActivity;
    private String tag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity=getActivity();
        // The fragment must be created with arguments that hold "tag". That value is sent with
        // each request and decides whether the city is added.
        tag=getArguments().getString("tag");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_program, null);
    }

    @Override
    public void initView() {
        mListView=(PullToRefreshListView)getView().findViewById(R.id.listView);
    }

    @Override
    public void initViewData() {
        mAdapter = new HomePageAdapter((MainActivity) getActivity());
        mListView.setEmptyView(getView().findViewById(R.id.empty_layout));
        // Scrolling is locked during a refresh, and both pull directions are on, so the refresh
        // listener can tell a reload from a load-more.
        mListView.setScrollingWhileRefreshingEnabled(false);
        mListView.setAdapter(mAdapter);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void initViewListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = null;
                // 列表带有下拉刷新头部，位置需减一
                position = position - 1;
                // Type 1 items are cast to HomeQuestion and type 2 items to HomeHot. The list's
                // type codes must match these subclasses, or the casts fail.
                if (mAdapter.getData().get(position).getType() == 1) {
                    HomeBaseMessage.HomeQuestion mData = (HomeBaseMessage.HomeQuestion) mAdapter.getData().get(
                            position);
                    intent = new Intent(getActivity(),
                            QuestionDetailActivity.class);
                    intent.putExtra("id", mData.id);
                    intent.putExtra("share", mData.share_url);
                } else if (mAdapter.getData().get(position).getType() == 2) {
                    HomeBaseMessage.HomeHot mData = (HomeBaseMessage.HomeHot) mAdapter.getData().get(position);
                    // The article URL gets "&type=article" appended, so the URL is expected to
                    // already carry a query string.
                    String url = mData.url + "&type=article";
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("type", "article");
                    intent.putExtra("id", mData.id);
                    intent.putExtra("url", url);
                    intent.putExtra("data", (Serializable) mAdapter.getData().get(position));
                }
                startActivityWithAnim(intent);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The header being shown means a pull down, which reloads from page 1. The footer
                // being shown means a pull up, which fetches the next page.
                if (refreshView.isHeaderShown()) {
                    loadingMessages();
                } else if (refreshView.isFooterShown()) {
                    getNextHotAsk();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first time the tab is shown with no cached data, it fetches. Later visits reuse the
        // data and rebind it through the handler instead of making a new request.
        if(isVisibleToUser){
            if(data==null||data.size()==0){
                loadingMessages();
            }else{
                handler.obtainMessage(SET_LIST).sendToTarget();
            }
        }
    }

    public void loadingMessages(){
        String userId = "";
        // A logged-out user is sent as an empty user id.
        if (!UserPreferences.getInstance().isLogined(mActivity)) {
            userId = "";
        } else {
            userId = UserPreferences.getInstance().getUser(mActivity).user_id;
        }
        String position = "";
        // Only the "g2" tab sends the user's current city name, and every other tab sends an empty
        // position.
        if ("g2".equals(tag)) {
            position = UserPreferences.getInstance().getUsefulCity(mActivity).cityName;
        }
        // The page is fixed at "1" because this call always rebuilds the list from the start.
        HomeMessageRequest request = new HomeMessageRequest(mActivity, userId, String
                .valueOf(1), "6", position, "",tag);
        request.start("正在加载数据", new Response.Listener<List<HomeBaseMessage>>() {
            @Override
            public void onResponse(List<HomeBaseMessage> response) {
                // The response is kept only when the adapter exists, so a reply that arrives
                // before the views are set up is dropped, and data stays empty.
                if(mAdapter!=null) {
                    if (response != null) {
                        data=response;
                        mAdapter.setData(response);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                curPage=1;
                // onRefreshComplete runs on both success and error, so the pull indicator is
                // always dismissed.
                mListView.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	mListView.onRefreshComplete();
            }
        });
    }

    /**
     * SET_LIST rebinds the cached data to the adapter and resets paging to page 1.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_LIST:
                    if(mAdapter!=null) {
                        mAdapter.setData(data);
                        mAdapter.notifyDataSetChanged();
                        curPage=1;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    protected void getNextHotAsk() {
        String userId = "";
        if (!UserPreferences.getInstance().isLogined(mActivity)) {
            userId = "";
        } else {
            userId = UserPreferences.getInstance().getUser(mActivity).user_id;
        }
        String position = "";
        if ("g2".equals(tag)) {
            position = UserPreferences.getInstance().getUsefulCity(mActivity).cityName;
        }
        HomeMessageRequest request = new HomeMessageRequest(mActivity, userId, String
                .valueOf(curPage + 1), "6", position, "",tag);
        request.start("正在加载数据", new Response.Listener<List<HomeBaseMessage>>() {
            @Override
            public void onResponse(List<HomeBaseMessage> response) {
                // An empty page means the feed is exhausted. The user sees a short toast, and
                // curPage is not advanced.
                if (response.size() == 0) {
                    Toast.makeText(mActivity, "已经没有更多了", Toast.LENGTH_SHORT).show();
                    mListView.onRefreshComplete();
                } else {
                    curPage = curPage + 1;
                    // New items go straight into the adapter's own list, so rows already shown
                    // keep their positions.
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
