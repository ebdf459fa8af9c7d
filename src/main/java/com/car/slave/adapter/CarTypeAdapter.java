/*
 * Adapter listing car type names for a chooser. The row whose typeId equals the id given at
 * construction is drawn in the choose color and the rest in black. equals is called on the row's
 * id, so a null default simply highlights nothing.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.activity.car.model.CarType;
import com.car.slave.util.structure.AbstractBaseAdapter;

public class CarTypeAdapter extends AbstractBaseAdapter<CarType> {

	private String defaultCarTypeId;
	
	public CarTypeAdapter(Context context, String carTypeId) {
		super(context);
		
		defaultCarTypeId = carTypeId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_car_type, null);
		}
		
		CarType cs = data.get(position);
		
		TextView name=(TextView)convertView.findViewById(R.id.name);
		
		// The color is set in both branches so a reused convertView never keeps a previous row's
		// highlight.
		name.setText(cs.typeName);
		
		//对默认选中的车型，颜色区别开
		if(cs.typeId.equals(defaultCarTypeId))
			name.setTextColor(context.getResources().getColor(R.color.car_text_choose));
		else
			name.setTextColor(Color.parseColor("#000000"));
		
		return convertView;
	}
}
