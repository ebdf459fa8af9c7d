/*
 * Shows each expression name in the grid as a square image, looking up the drawable of the same
 * name in this app's package.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 表情网格的适配器：每项是表情名（如 ee_1），显示同名图片
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(getContext());
			// A 40 dp square in pixels: at density 2.0 this is 80 px.
			int size = (int) (getContext().getResources().getDisplayMetrics().density * 40);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}
		String filename = getItem(position);
		// getIdentifier returns 0 when no drawable has this name, so the list's names must match
		// drawable names.
		int resId = getContext().getResources().getIdentifier(filename, "drawable", getContext().getPackageName());
		imageView.setImageResource(resId);
		return imageView;
	}
}
