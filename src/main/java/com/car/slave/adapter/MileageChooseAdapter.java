/*
 * Adapter listing mileage options for a chooser. The row whose mileageId equals the id given at
 * construction is drawn in the choose color and the rest in black. A null default highlights
 * nothing, because equals is called on the row's id.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.model.Mileage;
import com.car.slave.util.structure.AbstractBaseAdapter;

public class MileageChooseAdapter extends AbstractBaseAdapter<Mileage> {

	private String defaultMileageId;
	
	public MileageChooseAdapter(Context context, String mileageId) {
		super(context);
		
		defaultMileageId = mileageId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mileage_choose, null);
		}
		
		Mileage m = data.get(position);
		
		TextView name=(TextView)convertView.findViewById(R.id.name);
		
		// Both color branches are set so a recycled row never keeps an earlier highlight.
		name.setText(m.mileageInfo);
		
		//对默认选中的里程，颜色区别开
		if(m.mileageId.equals(defaultMileageId))
			name.setTextColor(context.getResources().getColor(R.color.car_text_choose));
		else
			name.setTextColor(Color.parseColor("#000000"));
		
		return convertView;
	}
}
