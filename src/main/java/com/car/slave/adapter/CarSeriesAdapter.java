/*
 * Adapter listing car series names for a chooser. The series whose id equals the id given at
 * construction is drawn in the choose color and every other row in black. With the one-argument
 * constructor the default id is null, so equals never matches and no row is highlighted.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.activity.car.model.CarSeries;
import com.car.slave.util.structure.AbstractBaseAdapter;

public class CarSeriesAdapter extends AbstractBaseAdapter<CarSeries> {

	private String defaultSeriesId;
	
	public CarSeriesAdapter(Context context) {
		this(context, null);
	}

	public CarSeriesAdapter(Context context, String seriesId) {
		super(context);
		
		defaultSeriesId = seriesId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_car_series, null);
		}
		
		CarSeries cs = data.get(position);
		
		TextView name=(TextView)convertView.findViewById(R.id.name);
		
		// Both color branches are set because a recycled row may still carry the highlight color
		// of an earlier item.
		name.setText(cs.seriesName);
		
		//对默认选中的车系，颜色区别开
		if(cs.seriesId.equals(defaultSeriesId))
			name.setTextColor(context.getResources().getColor(R.color.car_text_choose));
		else
			name.setTextColor(Color.parseColor("#000000"));
		
		return convertView;
	}
}
