/*
 * Runs the search screen: a text box, a saved-history list and a pull-to-refresh result list, with
 * the two list panels toggled against each other. Typing hides both panels and arms the search
 * button; clearing the box re-reads history from SearchHistoryDao and shows it if any exists. The
 * armed search button, a history row or a pull-down each call loadingSearchData, which fetches
 * page 1 of ten results and swaps the history panel for the results; pulling up calls
 * getNextSearchData to append page curPage+1. Tapping a result opens a question or an article
 * depending on its type.
 */
package com.car.slave.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.car.slave.R;
import com.car.slave.activity.homepage.QuestionDetailActivity;
import com.car.slave.adapter.SearchAdapter;
import com.car.slave.adapter.SearchHistoryAdapter;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.db.SearchHistoryDao;
import com.car.slave.model.HomeBaseMessage;
import com.car.slave.request.SearchResultRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Implements the history adapter's DeleteCallBack so deleting history entries can hide the panels
 * through reflashList.
 */
public class SearchActivity extends CzlBaseActivity implements SearchHistoryAdapter.DeleteCallBack {
	private ListView mListView;
	private EditText mSearchContent;
	/**
	 * Adapter for saved query strings; searchAdapter holds the fetched results.
	 */
	private SearchHistoryAdapter mAdapter;
	private ImageView delete;
	private ImageView back;
	private TextView search;
	/**
	 * Panel shown while history entries exist; searchLayout is the results panel, and both are
	 * hidden while text is being typed.
	 */
	private LinearLayout historyLayout;
	private TextView allDelete;
	private LinearLayout searchLayout;
	private PullToRefreshListView searchListView;
	private SearchAdapter searchAdapter;
	/**
	 * Shows the total result count.
	 */
	private TextView num;
	/**
	 * Last loaded results page; reset to 1 by each new search and advanced only when a next page
	 * returns items.
	 */
	private int curPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		init();
	}
	

	@Override
	public void initView() {
		mSearchContent = (EditText) findViewById(R.id.search_content);
		historyLayout = (LinearLayout) findViewById(R.id.history_layout);
		mListView = (ListView) findViewById(R.id.history_list);
		delete = (ImageView) findViewById(R.id.delete);
		back = (ImageView) findViewById(R.id.back);
		search = (TextView) findViewById(R.id.search);
		allDelete = (TextView) findViewById(R.id.all_delete);
		searchLayout = (LinearLayout)findViewById(R.id.search_layout);
		num =(TextView) findViewById(R.id.num);
		searchListView = (PullToRefreshListView) findViewById(R.id.search_list);

	}

	@Override
	public void initViewData() {
		mAdapter = new SearchHistoryAdapter(this);
		SearchHistoryDao dao = SearchHistoryDao.shareInstance(this);
		ArrayList<String> contentList = dao.findContent(this);
		// With no saved history the panel starts hidden, but the adapter still gets its callback
		// and is attached.
		if ((contentList != null) && (contentList.size()>0)) {
			mAdapter.setData(contentList);
		}else {
			historyLayout.setVisibility(View.GONE);
		}
		mAdapter.setmCallBack(this);
		mListView.setAdapter(mAdapter);
		
		searchAdapter = new SearchAdapter(this);
		searchListView.setScrollingWhileRefreshingEnabled(false);
		searchListView.setAdapter(searchAdapter);
		// Pull down re-runs the current query, pull up loads the next page.
		searchListView.setMode(PullToRefreshBase.Mode.BOTH);

	}

	@Override
	public void initViewListener() {
		mSearchContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text marks the search button selected, which is the flag its click
				// handler checks before searching.
				if (!TextUtils.isEmpty(mSearchContent.getText().toString())) {
					delete.setVisibility(View.VISIBLE);
					search.setSelected(true);
					historyLayout.setVisibility(View.GONE);
					searchLayout.setVisibility(View.GONE);
				}else {
					delete.setVisibility(View.GONE);
					search.setSelected(false);
					// When the box is emptied the history is re-read from the database, so queries
					// saved by earlier searches appear.
					SearchHistoryDao dao = SearchHistoryDao.shareInstance(SearchActivity.this);
					ArrayList<String> contentList = dao.findContent(SearchActivity.this);
					if ((contentList != null) && (contentList.size()>0)) {
						mAdapter.setData(contentList);
						mAdapter.notifyDataSetChanged();
						historyLayout.setVisibility(View.VISIBLE);
					}else {
						historyLayout.setVisibility(View.GONE);
					}
				}

			}
		});
		
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text also fires afterTextChanged above, which sets the button and
				// panel state; this block then reads the history once more.
				mSearchContent.setText("");
				SearchHistoryDao dao = SearchHistoryDao.shareInstance(SearchActivity.this);
				ArrayList<String> contentList = dao.findContent(SearchActivity.this);
				if ((contentList != null) && (contentList.size()>0)) {
					mAdapter.setData(contentList);
					mAdapter.notifyDataSetChanged();
				}else {
					historyLayout.setVisibility(View.GONE);
				}
				
			}
		});
		
		allDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchHistoryDao dao = SearchHistoryDao.shareInstance(SearchActivity.this);
				// Removes every stored query and hides both panels.
				dao.deleteAll(SearchActivity.this);
				historyLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
			}
		});
		
		((View)(back.getParent())).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener sits on the back icon's parent, so the whole container around the
				// icon acts as the back button.
				finishActivityWithAnim();
			}
		});
		
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected state stands for non-empty input, so tapping with an empty box does
				// nothing.
				if (search.isSelected()) {
					// The request runs asynchronously; the query is saved right away, and only
					// when isContent reports it is not stored yet, so history holds no duplicates.
					loadingSearchData();
					SearchHistoryDao dao = SearchHistoryDao.shareInstance(SearchActivity.this);
					if (!dao.isContent(SearchActivity.this, mSearchContent.getText().toString())) {
						dao.svaeHistoryContent(SearchActivity.this, mSearchContent.getText().toString());
					}
				}
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// history is shown newest first
				position = mAdapter.getData().size()-position -1;
				// Example: with 5 entries, tapping row 0 reads index 4, the last item of the
				// adapter's list; setting the text also fires afterTextChanged, hiding both panels
				// until results arrive.
				mSearchContent.setText(mAdapter.getData().get(position));
				Editable etext = mSearchContent.getText();
				// Moves the cursor to the end of the inserted text.
				Selection.setSelection(etext, etext.length());
				// Searches directly without saving, since the text came from history already.
				loadingSearchData();
			}
		});
		
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the pull-to-refresh header row, so list row 1 is result 0.
				position = position -1;
				Intent intent = null;
				if (1 == searchAdapter.getData().get(position).getType()) {
					intent = new Intent(SearchActivity.this,QuestionDetailActivity.class);
					HomeBaseMessage.HomeQuestion normalData = (HomeBaseMessage.HomeQuestion) searchAdapter.getData().get(position);
					intent.putExtra("id", normalData.id);
					intent.putExtra("share", normalData.share_url);
				}else if (2 == searchAdapter.getData().get(position).getType()) {
				    // Hot articles open SearchWebViewActivity with the url suffixed by
				    // "&type=article" and the share url, introduction and title passed as separate
				    // extras.
				    HomeBaseMessage.HomeHot hotData = (HomeBaseMessage.HomeHot) searchAdapter.getData().get(position);
				    String u = hotData.url+"&type=article"; 
				    intent = new Intent(SearchActivity.this,SearchWebViewActivity.class);
				    intent.putExtra("type", "article");
				    intent.putExtra("id", hotData.id);
				    intent.putExtra("url", u);
				    intent.putExtra("share_url", hotData.share_url);
				    intent.putExtra("introduction", hotData.introduction);
				    intent.putExtra("title", hotData.title);
				}
				startActivityWithAnim(intent);
			}
		});
		
		searchListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.isHeaderShown()) {
					loadingSearchData();
				}else if (refreshView.isFooterShown()) {
					getNextSearchData();
				}
			}
		});
	}
	
	protected void loadingSearchData() {
		// Always page 1 with ten items, using whatever text is in the box when called.
		SearchResultRequest request = new SearchResultRequest(this,mSearchContent.getText().toString(),String.valueOf(1),"10");
		request.start("正在加载数据", new Response.Listener<ArrayList<HomeBaseMessage>>() {

			@Override
			public void onResponse(ArrayList<HomeBaseMessage> response) {
				// On success the results panel replaces the history panel, even when the list is
				// empty.
				historyLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
				// The count comes from the static HomeBaseMessage.count field, not from the size
				// of this response.
				num.setText(HomeBaseMessage.count);
				searchAdapter.setData(response);
				searchAdapter.notifyDataSetChanged();
				curPage = 1;
				searchListView.onRefreshComplete();
			}
			
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				searchListView.onRefreshComplete();
				// Every failure is reported as a network problem, whatever the error type.
				Toast.makeText(SearchActivity.this, "当前网络不可用，请检查你的网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	protected void getNextSearchData() {
		// Requests the page after curPage with the current box text; e.g. after one extra page
		// curPage is 2 and this asks for "3".
		SearchResultRequest request = new SearchResultRequest(this,mSearchContent.getText().toString(),String.valueOf(curPage+1),"10");
		request.start("正在加载数据", new Response.Listener<ArrayList<HomeBaseMessage>>() {

			@Override
			public void onResponse(ArrayList<HomeBaseMessage> response) {
				// An empty page ends paging: curPage is kept, so a later pull retries the same
				// page.
				if (response.size() == 0) {
					Toast.makeText(SearchActivity.this, "已经没有更多了", Toast.LENGTH_SHORT).show();
					searchListView.onRefreshComplete();
				}else {
					curPage ++;
					searchAdapter.getData().addAll(response);
					searchAdapter.notifyDataSetChanged();
					searchListView.onRefreshComplete();
				}
			}
			
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				searchListView.onRefreshComplete();
				Toast.makeText(SearchActivity.this, "当前网络不可用，请检查你的网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void reflashList() {
		historyLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
	}


}
