/*
 * Feeds an expandable list with car brands grouped under category headers. The brand whose id
 * equals the one given to the constructor is drawn in a highlight color, and every other brand is
 * drawn in black. getChildren tells the base adapter where each group keeps its brands. Both row
 * kinds are inflated only when no recycled view is offered.
 */
package com.car.slave.activity.car;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.activity.car.model.CarBrand;
import com.car.slave.activity.car.model.CarBrandCategory;
import com.car.slave.base.CzlBaseExpandableAdapter;

import java.util.List;

/**
 * 按字母分组的车品牌，默认品牌的颜色区别开
 */
public class CarBrandExpandAdapter extends CzlBaseExpandableAdapter<CarBrandCategory, CarBrand> {

	private String defaultCarBrandId;

	/**
	 * A null default id matches no brand, so no row is highlighted. Each brand's own id must be
	 * non-null, because equals is called on it.
	 */
	public CarBrandExpandAdapter(Context context, String defaultCarBrandId) {
		super(context);
		this.defaultCarBrandId = defaultCarBrandId;
	}

	@Override
	protected List<CarBrand> getChildren(CarBrandCategory group) {
		return group.carBrandList;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_car_brand_choose_group, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(getGroup(groupPosition).categoryName);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_car_brand_choose_child, null);
		}
		// Both color branches are needed, because a recycled row keeps the color of the brand it
		// showed before.
		CarBrand cb = getChild(groupPosition, childPosition);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(cb.brandName);
		//对默认的品牌，颜色区别开
		if (cb.brandId.equals(defaultCarBrandId))
			name.setTextColor(context.getResources().getColor(R.color.car_text_choose));
		else
			name.setTextColor(Color.parseColor("#000000"));
		return convertView;
	}
}
