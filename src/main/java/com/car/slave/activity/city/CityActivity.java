/*
 * Lets the user pick a city from a fully expanded list grouped by initial, with a location header
 * above it and a letter index bar beside it. initViewData loads the groups from CityDao, builds
 * the bar's labels (header titles first, then group names) and fills the list. Touching the bar
 * jumps to the matching group and shows the touched label in an overlay, and user scrolling
 * updates the same overlay. Picking a child row or the location header ends the activity with the
 * chosen City as its result.
 */
package com.car.slave.activity.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CityActivity extends CzlBaseActivity implements CityLocationHeaderView.cityCallBack{

	private CityLetterView letterView;

	private ExpandableListView expandListView;

	private CityHeaderView[] headerViews;

	private TextView indexLetter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		init();
	}

	@Override
	public void initView() {
		letterView = (CityLetterView) findViewById(R.id.letterView);
		expandListView = (ExpandableListView) findViewById(R.id.expandListView);
		indexLetter = (TextView) findViewById(R.id.index);
	}

	/**
	 * @ 初始化数据
	 */
	@Override
	public void initViewData() {
		headerViews = getHeaderView();
		List<CityLetter> data = CityDao.shareInstance(this)
				.fetchCityLetters();
		// The labels are built before the headers are attached, so at this point the list still
		// reports no headers.
		letterView.setLetters(getLetterData(headerViews, data));
		for (int i = 0; i < headerViews.length; i++) {
			expandListView.addHeaderView(headerViews[i]);
		}
		CityExpandAdapter adapter = new CityExpandAdapter(this);
		adapter.setData(data);
		expandListView.setAdapter(adapter);
		// 将列表全部展开
		expandGroupView(expandListView);
	}

	@Override
	public void initViewListener() {
		expandListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View view, int groupPosition, long id) {
						// Returning true consumes group clicks, so groups cannot be collapsed and
						// stay expanded as initViewData left them.
						return true;
					}
				});

		expandListView.setOnScrollListener(new ListViewOnScrollListener());

		expandListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View view, int groupPosition, int childPosition,
							long id) {
						CityExpandAdapter adapter = (CityExpandAdapter) parent
								.getExpandableListAdapter();
						City city = adapter.getChild(groupPosition,
								childPosition);
						// This ends the activity with the tapped city as the result, carrying only
						// its name.
						getCity(city.cityName);
						return false;
					}
				});
		letterView
				.setOnTouchingLetterChangedListener(new com.car.slave.activity.city.CityLetterView.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s, int position) {
						// Bar positions count headers first, so subtracting the header count gives
						// the group index: with one header, touching "A" at position 1 selects
						// group 0.
						expandListView
								.setSelectedGroup(position
										- expandListView.getHeaderViewsCount());
						indexLetter.setText(s);
						showIndexState(true);
					}

					@Override
					public void endTouch() {
						showIndexState(false);
					}

				});

	}

	@SuppressWarnings("static-access")
	private CityHeaderView[] getHeaderView() {
		return new CityHeaderView[] {
				new CityLocationHeaderView(this, this) };
	}

	private List<String> getLetterData(CityHeaderView[] headerViews,
			List<CityLetter> data) {
		List<String> letters = new ArrayList<String>();
		for (int i = 0; i < headerViews.length; i++) {
			letters.add(headerViews[i].getIndexTitle());
		}
		// The header count is added to both bounds and subtracted from the index, so each group
		// name is appended once in order; headers ["#"] and groups A, B give ["#", "A", "B"].
		for (int i = expandListView.getHeaderViewsCount(); i < data.size()
				+ expandListView.getHeaderViewsCount(); i++) {
			letters.add(data.get(i - expandListView.getHeaderViewsCount()).name);
		}
		return letters;
	}

	/**
	 * Shows or hides the overlay's parent container, not just the label.
	 */
	private void showIndexState(boolean flag) {
		((View) indexLetter.getParent()).setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	private void expandGroupView(ExpandableListView expandListView) {
		ExpandableListAdapter adapter = expandListView
				.getExpandableListAdapter();
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			expandListView.expandGroup(i);
		}
	}

	private class ListViewOnScrollListener implements
			AbsListView.OnScrollListener {

		/**
		 * Set only while the user drags or flings, so scroll callbacks outside a user gesture
		 * leave the overlay unchanged.
		 */
		private boolean touch;

		@Override
		public void onScrollStateChanged(AbsListView abslistview, int state) {
			switch (state) {
			case SCROLL_STATE_IDLE:
				showIndexState(false);
				touch = false;
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
			case SCROLL_STATE_FLING:
				showIndexState(true);
				touch = true;
				break;
			}
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (!touch) {
				return;
			}

			ExpandableListView listView = (ExpandableListView) absListView;
			// 判断是否是headerView
			long pp = listView.getExpandableListPosition(firstVisibleItem);
			// A null packed type means the first visible row is not a group or child but a header,
			// so its flat position indexes straight into headerViews.
			if (ExpandableListView.getPackedPositionType(pp) == ExpandableListView.PACKED_POSITION_TYPE_NULL) {
				indexLetter.setText(headerViews[firstVisibleItem]
						.getIndexTitle());
				return;
			}

			int group = ExpandableListView.getPackedPositionGroup(pp);
			if (group < 0) {
				return;
			}

			ExpandableListAdapter listAdapter = listView
					.getExpandableListAdapter();
			CityExpandAdapter adapter = (CityExpandAdapter) listAdapter;
			CityLetter item = adapter.getGroup(group);

			indexLetter.setText(item.name);
		}

	}

	// 将选中的城市返回给调用方
	@Override
	public void getCity(String city) {
		Intent intent = new Intent();
		// Only the name is filled in; the receiver reads this extra under the key "city".
		intent.putExtra("city", new City(city));
		setResult(Activity.RESULT_OK, intent);
		finishActivityWithAnim();
	}
}
