/*
 * Binds one question-style search result row with title, author name, date and colored tag chips,
 * using the same layout as SearchNormalView but without driving the selection checkbox. setMessage
 * clears the tag row on every call and refills it through addTagLayout, which builds each chip
 * with tagText.
 */
package com.car.slave.activity.search;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;
import com.car.slave.model.HomeBaseMessage;

public class SearchOtherNormalView extends CzlBaseView {
	private TextView title;
	private TextView time;
	private TextView name;
	private LinearLayout tagLayout;
	private CheckBox selectView;

	public SearchOtherNormalView(CzlBaseActivity activity) {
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
	 * Expects a HomeBaseMessage.HomeQuestion; any other subtype fails the cast with
	 * ClassCastException.
	 */
	public void setMessage(HomeBaseMessage msg, boolean checkTag, int position) {
		HomeBaseMessage.HomeQuestion data = (HomeBaseMessage.HomeQuestion) msg;
		title.setText(data.title);
		name.setText(data.admin_name);
		time.setText(data.date);
		// Because this clear is unconditional, a message with null or empty tags leaves the row
		// with no chips rather than a reused row's old ones.
		tagLayout.removeAllViews();
		if (data.tags != null && data.tags.size() > 0) {
			addTagLayout(data);
		}

	}

	private void addTagLayout(HomeBaseMessage.HomeQuestion msg) {
		tagLayout.removeAllViews();
		for (int i = 0; i < msg.tags.size(); i++) {
			TextView tagView = tagText();
			tagView.setText(msg.tags.get(i).name);

			// Throws IllegalArgumentException when Color.parseColor cannot parse the tag color.
			tagView.setBackgroundColor(Color.parseColor(msg.tags.get(i).color));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 5, 5, 5);
			tagLayout.addView(tagView, params);
		}
	}

	private TextView tagText() {
		// Each chip is white 10sp text with 5-pixel padding; its background color comes from the
		// tag.
		TextView tagView = new TextView(getActivity());
		tagView.setTextColor(Color.parseColor("#ffffff"));
		tagView.setTextSize(10);
		tagView.setPadding(5, 5, 5, 5);
		return tagView;
	}

}
