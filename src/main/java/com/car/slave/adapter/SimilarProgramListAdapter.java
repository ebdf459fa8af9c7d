/*
 * Lists Program entries with a car icon loaded over the network through the application's shared
 * Volley ImageLoader, the car type, a formatted mileage and a price. A price that is blank after
 * trimming shows a placeholder text in the content color. Otherwise the untrimmed price is shown
 * in red.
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
import com.car.slave.model.Program;
import com.car.slave.util.CommonUtil;
import com.car.slave.util.structure.AbstractBaseAdapter;

public class SimilarProgramListAdapter extends AbstractBaseAdapter<Program> {

	public SimilarProgramListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_similar_program_list,null);
		}
		
		Program p = getItem(position);
		
		NetworkImageView carIcon = (NetworkImageView) convertView.findViewById(R.id.carIcon);
		TextView carBrand = (TextView) convertView.findViewById(R.id.carBrand);
		TextView mileage = (TextView) convertView.findViewById(R.id.mileage);
		TextView price = (TextView) convertView.findViewById(R.id.price);
		
		// The default image is set before the url so it applies while this row's image is loading.
		carIcon.setDefaultImageResId(R.drawable.default_program);
		carIcon.setImageUrl(p.brand_icon,CzlApplication.getInstance().imageLoader);
		carBrand.setText(p.carType);
		mileage.setText(CommonUtil.mileageFormat(p.mileage));
		// price must be non-null because trim is called on it; for example "  " trims to empty and
		// shows the placeholder.
		if(("").equals(p.price.trim())){
			price.setText("暂无价格");
			price.setTextColor(context.getResources().getColor(R.color.car_text_content));
		}else{
			price.setText(p.price);
			price.setTextColor(context.getResources().getColor(R.color.car_text_red));
		}
		
		return convertView;
	}

}
