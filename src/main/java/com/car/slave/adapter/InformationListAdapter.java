/*
 * Adapter for the information list. Each row shows a thumbnail, loaded through the application's
 * shared image loader, and a title. Recycled views are reused, and every field is set again on
 * each call.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.model.Information;
import com.car.slave.util.structure.AbstractBaseAdapter;

/**
 * 资讯列表适配器
 *
 */
public class InformationListAdapter extends AbstractBaseAdapter<Information> {

	public InformationListAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_information_list, null);
		}
		
		Information information = getItem(position);
		
		NetworkImageView carIcon = (NetworkImageView)convertView.findViewById(R.id.carIcon);
		TextView title = (TextView)convertView.findViewById(R.id.title);
		
		// The default image is what the NetworkImageView shows until the thumbnail URL loads,
		// including on a recycled row that held another item's picture.
		carIcon.setDefaultImageResId(R.drawable.default_information);
		carIcon.setImageUrl(information.thumb, CzlApplication.getInstance().imageLoader);
		title.setText(information.title);
		
		return convertView;
	}
}
