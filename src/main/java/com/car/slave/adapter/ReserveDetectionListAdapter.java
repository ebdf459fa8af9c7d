/*
 * Lists home inspection reservations, with each row showing car type, plate number, order time and
 * status name.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.model.Reserve;
import com.car.slave.util.structure.AbstractBaseAdapter;

/**
 * 上门检测预定列表
 */
public class ReserveDetectionListAdapter extends AbstractBaseAdapter<Reserve> {

	public ReserveDetectionListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_reserve_detection_list, null);
		}
		// All four fields are written on every call, so a recycled row carries nothing over from
		// its last item.
		Reserve r = getItem(position);
		((TextView) convertView.findViewById(R.id.carBrand)).setText(r.carType);
		((TextView) convertView.findViewById(R.id.chepai)).setText(r.carNumber);
		((TextView) convertView.findViewById(R.id.time)).setText(r.orderTime);
		((TextView) convertView.findViewById(R.id.status)).setText(r.statusName);
		return convertView;
	}
}
