/*
 * Lists navigation entries, with one row per NavigationUtil.Navigation showing its name.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.util.NavigationUtil;
import com.car.slave.util.structure.AbstractBaseAdapter;

/**
 * 手机上可用的导航应用
 */
public class NavigationChooseAdapter extends AbstractBaseAdapter<NavigationUtil.Navigation> {

	public NavigationChooseAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is given; its name is rewritten on
			// every call.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_navigation_choose, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(getItem(position).name);
		return convertView;
	}
}
