/*
 * Adapter for merchant comments whose text can be expanded. Each MerchantComment holds an expand
 * flag, and getView sets the detail height from it (40dp collapsed, wrap content expanded) along
 * with the indicator's selected state. A tap on the indicator first changes the height based on
 * the current flag, then flips the flag and the indicator. Because the state lives on the model,
 * recycled rows still show each comment's own state.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.model.MerchantComment;
import com.car.slave.util.structure.AbstractBaseAdapter;
import com.car.slave.widget.StarView;

/**
 * 商家评论适配器
 *
 */
public class MerchantCommentAdapter extends AbstractBaseAdapter<MerchantComment> {

	//原始高度
	private int orginalHeight;
	
	public MerchantCommentAdapter(Context context) {
		super(context);
		
		// 40dp is converted to pixels once for the screen density and truncated by the int cast;
		// at density 2.0 it is 80px.
		orginalHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_merchant_comment, null);
		}
		
		final MerchantComment mc = getItem(position);
		
		StarView star = (StarView)convertView.findViewById(R.id.star);
		TextView createDate = (TextView)convertView.findViewById(R.id.createDate);
		final TextView detail = (TextView)convertView.findViewById(R.id.detail);
		final ImageView indicate = (ImageView)convertView.findViewById(R.id.indicate);
		
		star.setStar(mc.star);
		createDate.setText(mc.createdDate);
		detail.setText(mc.content);
		
		//设置高度
		setDetailHeight(detail, mc);
		
		indicate.setSelected(mc.expand);
		indicate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// changDetailHeight must run before the flag flips, because it decides from the
				// old value.
				changDetailHeight(detail, mc);
				
				mc.expand = !mc.expand;
				indicate.setSelected(mc.expand);
			}
		});
		
		return convertView;
	}
	
	private void setDetailHeight(TextView detail, MerchantComment mc){
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)detail.getLayoutParams();
		// When expanded, new params with MATCH_PARENT width and WRAP_CONTENT height replace the
		// existing ones. When collapsed, only the height of the existing params changes.
		if(mc.expand){
			params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}else{
			params.height=orginalHeight;
		}
		detail.setLayoutParams(params);
	}
	
	private void changDetailHeight(TextView detail, MerchantComment mc){
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)detail.getLayoutParams();
		int height = params.height;
		// An expanded comment collapses to the fixed height, and a collapsed one grows to wrap its
		// full text.
		if(mc.expand){
			params.height=orginalHeight;
		}else{
			params.height=LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		detail.setLayoutParams(params);
	}
}
