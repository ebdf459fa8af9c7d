/*
 * Lists a merchant's maintenance items, with each row showing the item name and price.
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
 * 商家的保养项目及价格
 */
public class MerchantMoreAdapter extends AbstractBaseAdapter<Product> {

	public MerchantMoreAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_merchant_more, null);
		}
		// Both text fields are set on every call, so a recycled row never shows the previous item.
		Product p = getItem(position);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView price = (TextView) convertView.findViewById(R.id.price);
		name.setText(p.name);
		price.setText(p.price);
		return convertView;
	}
}
