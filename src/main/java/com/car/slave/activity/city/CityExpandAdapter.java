package com.car.slave.activity.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.car.slave.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 按拼音首字母分组的城市
 */
public class CityExpandAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<CityLetter> data = new ArrayList<CityLetter>();

	public CityExpandAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<CityLetter> data) {
		this.data = data == null ? new ArrayList<CityLetter>() : data;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<City> list = data.get(groupPosition).cityList;
		return list == null ? 0 : list.size();
	}

	@Override
	public CityLetter getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public City getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).cityList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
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

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
