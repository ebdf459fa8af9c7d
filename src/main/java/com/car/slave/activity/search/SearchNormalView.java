/*
 * Binds one question-style search result row (title, author name, date, colored tag chips) and an
 * optional selection checkbox whose checked state comes from UserCollectionAdapter.isSelected by
 * row position. setMessage is the per-row entry point: it fills the text, rebuilds the tags
 * through addTagLayout and tagText, and wires the checkbox to the SelectNormalCallback given
 * through setmCallBack.
 */
package com.car.slave.activity.search;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.adapter.UserCollectionAdapter;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;
import com.car.slave.model.HomeBaseMessage;

public class SearchNormalView extends CzlBaseView {
	private TextView title;
	private TextView time;
	private TextView name;
	private LinearLayout tagLayout;
	private CheckBox selectView;
	/**
	 * Receives each checkbox change together with the row position captured when the row was
	 * bound.
	 */
	private SelectNormalCallback mCallBack;

	public void setmCallBack(SelectNormalCallback mCallBack) {
		this.mCallBack = mCallBack;
	}

	public interface SelectNormalCallback {
		public void callNormalBack(final int position, boolean isChecked);
	}

	public SearchNormalView(CzlBaseActivity activity) {
		super(activity);
		init(R.layout.view_search_normal);
	}

	@Override
	public void initView() {
		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
		name = (TextView) findViewById(R.id.name);
		tagLayout = (LinearLayout) findViewById(R.id.tag_layout);
		selectView = (CheckBox) findViewById(R.id.select_check);
	}

	@Override
	public void initViewData() {

	}

	@Override
	public void initViewListener() {

	}

	/**
	 * Expects msg to be a HomeBaseMessage.HomeQuestion, since any other subtype fails the cast
	 * with ClassCastException; checkTag only decides whether the checkbox is shown.
	 */
	public void setMessage(HomeBaseMessage msg, boolean checkTag,
			final int position) {
		HomeBaseMessage.HomeQuestion data = (HomeBaseMessage.HomeQuestion) msg;
		title.setText(data.title);
		name.setText(data.admin_name);
		time.setText(data.date);
		if (checkTag) {
			selectView.setVisibility(View.VISIBLE);
		} else {
			selectView.setVisibility(View.GONE);

		}
		if (data.tags != null && data.tags.size() > 0) {
			addTagLayout(data);
		} else {
			// Clearing here keeps a reused row from showing the previous message's tags.
			tagLayout.removeAllViews();
		}
		// The new listener replaces the one from the previous bind, so a reused row never reports
		// under its old position. Because it is attached before setChecked below, restoring the
		// saved state also reaches mCallBack whenever it differs from the box's current state.
		selectView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mCallBack.callNormalBack(position, isChecked);
			}
		});
		selectView.setChecked(UserCollectionAdapter.isSelected.get(position));

	}

	private void addTagLayout(HomeBaseMessage.HomeQuestion msg) {
		tagLayout.removeAllViews();
		for (int i = 0; i < msg.tags.size(); i++) {
			TextView tagView = tagText();
			tagView.setText(msg.tags.get(i).name);

			// Color.parseColor throws IllegalArgumentException if a tag color is not a parseable
			// color string such as "#ff6600".
			tagView.setBackgroundColor(Color.parseColor(msg.tags.get(i).color));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 5, 5, 5);
			tagLayout.addView(tagView, params);
		}
	}

	private TextView tagText() {
		TextView tagView = new TextView(getActivity());
		tagView.setTextColor(Color.parseColor("#ffffff"));
		tagView.setTextSize(10);
		tagView.setPadding(5, 5, 5, 5);
		return tagView;
	}

}
