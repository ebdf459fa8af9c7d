/*
 * Lists replacement products, with each row showing the product name and price.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.model.Product;
import com.car.slave.util.structure.AbstractBaseAdapter;

/**
 * 可替换的配件：名称和价格
 */
public class CarProductChooseAdapter extends AbstractBaseAdapter<Product> {

	public CarProductChooseAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated without a parent only when no recycled view is given. Both text
			// fields are then overwritten on every call.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_car_product_choose, null);
		}
		Product p = getItem(position);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView price = (TextView) convertView.findViewById(R.id.price);
		name.setText(p.name);
		price.setText(p.price);
		return convertView;
	}
}
