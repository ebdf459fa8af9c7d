/*
 * Renders a list of Price entries as single text rows, drawing the row whose priceId equals the id
 * given at construction in a resource color and every other row in a fixed color parsed from a hex
 * string.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.model.Price;
import com.car.slave.util.structure.AbstractBaseAdapter;

public class PriceChooseAdapter extends AbstractBaseAdapter<Price> {
	/**
	 * Compared with each row's priceId; if this is null, no row is highlighted, because a non-null
	 * id never equals null.
	 */
	private String defaultPriceId;

	public PriceChooseAdapter(Context context, String priceId) {
		super(context);
		this.defaultPriceId = priceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_price_choose, null);
		}

		Price p = data.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(p.priceInfo);
		// The else branch must also set a color, since a recycled view may still carry the
		// highlight from an earlier row.
		if (p.priceId.equals(defaultPriceId)) {
			name.setTextColor(context.getResources().getColor(
					R.color.car_text_choose));
		} else {
			name.setTextColor(Color.parseColor("#000000"));
		}

		return convertView;
	}

}
