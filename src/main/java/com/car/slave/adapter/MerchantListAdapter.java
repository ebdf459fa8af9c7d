/*
 * Adapter for merchant list rows. Each row shows an icon from the shared image loader, name,
 * address, distance, comment count, price, star rating and an insurance badge. Rows are recycled,
 * so every field, color and visibility is set again on each call.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.model.Merchant;
import com.car.slave.util.structure.AbstractBaseAdapter;
import com.car.slave.widget.StarView;

/**
 * 商家列表适配器
 *
 */
public class MerchantListAdapter extends AbstractBaseAdapter<Merchant> {

	public MerchantListAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_merchant_list, null);
		}
		
		Merchant m = getItem(position);
		
		NetworkImageView carIcon = (NetworkImageView)convertView.findViewById(R.id.icon);
		TextView name = (TextView)convertView.findViewById(R.id.name);
		TextView address = (TextView)convertView.findViewById(R.id.address);
		TextView distance = (TextView)convertView.findViewById(R.id.distance);
		TextView commentNumber = (TextView)convertView.findViewById(R.id.commentNumber);
		TextView price = (TextView)convertView.findViewById(R.id.price);
		ImageView insure = (ImageView)convertView.findViewById(R.id.insure);
		StarView star = (StarView)convertView.findViewById(R.id.star);
		
		carIcon.setDefaultImageResId(R.drawable.default_merchant);
		carIcon.setImageUrl(m.icon, CzlApplication.getInstance().imageLoader);
		name.setText(m.name);
		address.setText(m.address);
		distance.setText(m.distance);
		// The count gets the 条 suffix, so 12 shows as "12条".
		commentNumber.setText(m.commentNumber+"条");
		
		// A price that is blank after trimming shows a placeholder in the content color; otherwise
		// the price shows in red. m.price must not be null here, since trim is called on it.
		if("".equals(m.price.trim())){
			price.setText("暂无价格");
			price.setTextColor(context.getResources().getColor(R.color.car_text_content));
		}else{
			price.setText(m.price);
			price.setTextColor(context.getResources().getColor(R.color.car_text_red));
		}
		star.setStar(m.star);
		
		// Only insure == 1 shows the badge. Any other value sets it to GONE, so it takes no space
		// in the row.
		if(m.insure==1)
			insure.setVisibility(View.VISIBLE);
		else
			insure.setVisibility(View.GONE);
		
		return convertView;
	}
}
