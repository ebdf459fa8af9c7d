/*
 * The list gets two hidden text rows at creation; showLoading flips them, and the readiness checks
 * report whether the first or last child lies inside the list's padding, with an empty list
 * counting as ready both ways.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Small replacement for the pull-to-refresh library: a ListView that refreshes. Its loading row is
 * the list's first header (so list positions are one ahead of adapter indices) and a footer row
 * shows while loading more.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private TextView headerText;
	private TextView footerText;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context, attrs);
		// Clears the list's id, whereas the library's list takes android.R.id.list.
		list.setId(View.NO_ID);
		list.setBackground(null);
		list.setPadding(0, 0, 0, 0);
		headerText = loadingRow(context, "正在刷新...");
		footerText = loadingRow(context, "正在加载...");
		list.addHeaderView(wrap(context, headerText), null, false);
		list.addFooterView(wrap(context, footerText), null, false);
		return list;
	}

	private static TextView loadingRow(Context context, String text) {
		TextView row = new TextView(context);
		row.setText(text);
		row.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		row.setPadding(0, pad, 0, pad);
		row.setVisibility(View.GONE);
		return row;
	}

	private static View wrap(Context context, View row) {
		FrameLayout frame = new FrameLayout(context);
		frame.addView(row);
		return frame;
	}

	@Override
	protected void showLoading(boolean start, boolean show) {
		(start ? headerText : footerText).setVisibility(show ? View.VISIBLE : View.GONE);
		if (show && !start) {
			getRefreshableView().setSelection(getRefreshableView().getCount() - 1);
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		int last = list.getChildCount() - 1;
		return last < 0 || (list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setEmptyView(View emptyView) {
		getRefreshableView().setEmptyView(emptyView);
	}
}
