/*
 * Feeds an expandable list with cities grouped under their letter headers, taking each group's
 * children from its cityList.
 */
package com.car.slave.activity.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.base.CzlBaseExpandableAdapter;

import java.util.List;

/**
 * 按拼音首字母分组的城市
 */
public class CityExpandAdapter extends CzlBaseExpandableAdapter<CityLetter, City> {

	public CityExpandAdapter(Context context) {
		super(context);
	}

	@Override
	protected List<City> getChildren(CityLetter group) {
		return group.cityList;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A header row is inflated only when no recycled view is offered; a recycled one just
			// gets new text.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_city_group, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(getGroup(groupPosition).name);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_city_child, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(getChild(groupPosition, childPosition).cityName);
		return convertView;
	}
}
