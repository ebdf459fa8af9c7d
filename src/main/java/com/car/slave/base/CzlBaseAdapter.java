/*
 * Keeps list rows in one list that getCount, getItem and subclasses read through getData().
 * setData swaps the list and refreshes the list view.
 */
package com.car.slave.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the app's list adapters: holds the context and the rows.
 */
public abstract class CzlBaseAdapter<T> extends BaseAdapter {

	protected Context context;
	private List<T> data = new ArrayList<T>();

	public CzlBaseAdapter(Context context) {
		this.context = context;
	}

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		// A null argument becomes an empty list, so getCount needs no null check. A non-null list
		// is kept by reference, so later edits to it show only after notifyDataSetChanged.
		this.data = data == null ? new ArrayList<T>() : data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id changes whenever rows before it are inserted or
		// removed.
		return position;
	}
}
