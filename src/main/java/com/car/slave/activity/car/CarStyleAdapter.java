package com.car.slave.activity.car;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.activity.car.model.CarType;
import com.car.slave.activity.car.model.CarTypeCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 按年款分组的车型
 */
public class CarStyleAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<CarTypeCategory> data = new ArrayList<CarTypeCategory>();

	public CarStyleAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<CarTypeCategory> data) {
		this.data = data == null ? new ArrayList<CarTypeCategory>() : data;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<CarType> list = data.get(groupPosition).carTypeList;
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).carTypeList.get(childPosition);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_car_brand_choose_group, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(data.get(groupPosition).yearName);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_car_type, null);
		}
		CarType ct = (CarType) getChild(groupPosition, childPosition);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(ct.typeName);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
