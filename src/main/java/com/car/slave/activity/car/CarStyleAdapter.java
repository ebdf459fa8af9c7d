/*
 * Feeds an expandable list with car types grouped by model year. Each group row shows the year
 * label and each child row shows the type name. The group headers reuse the brand chooser's group
 * row layout.
 */
package com.car.slave.activity.car;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.activity.car.model.CarType;
import com.car.slave.activity.car.model.CarTypeCategory;
import com.car.slave.base.CzlBaseExpandableAdapter;

import java.util.List;

/**
 * 按年款分组的车型
 */
public class CarStyleAdapter extends CzlBaseExpandableAdapter<CarTypeCategory, CarType> {

	public CarStyleAdapter(Context context) {
		super(context);
	}

	@Override
	protected List<CarType> getChildren(CarTypeCategory group) {
		return group.carTypeList;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_car_brand_choose_group, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(getGroup(groupPosition).yearName);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// A row is inflated without a parent only when no recycled view is offered, and its name
		// text is rewritten on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_car_type, null);
		}
		CarType ct = getChild(groupPosition, childPosition);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(ct.typeName);
		return convertView;
	}
}
