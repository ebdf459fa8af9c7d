package com.car.slave.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.model.CarBrand;
import com.car.slave.model.CarBrandCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 按字母分组的车品牌，默认选中的品牌高亮
 */
public class CarBrandChooseExpandAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final String defaultCarBrandId;
	private List<CarBrandCategory> data = new ArrayList<CarBrandCategory>();

	public CarBrandChooseExpandAdapter(Context context, String carBrandId) {
		this.context = context;
		this.defaultCarBrandId = carBrandId;
	}

	public void setData(List<CarBrandCategory> data) {
		this.data = data == null ? new ArrayList<CarBrandCategory>() : data;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<CarBrand> list = data.get(groupPosition).carBrandList;
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).carBrandList.get(childPosition);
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
		name.setText(data.get(groupPosition).categoryName);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_car_brand_choose_child, null);
		}
		CarBrand cb = (CarBrand) getChild(groupPosition, childPosition);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(cb.brandName);
		// 默认选中的品牌颜色区别开；行会复用，两种颜色都要设
		if (cb.brandId.equals(defaultCarBrandId)) {
			name.setTextColor(context.getResources().getColor(R.color.car_text_choose));
		} else {
			name.setTextColor(Color.parseColor("#000000"));
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
