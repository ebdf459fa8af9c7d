/*
 * Serves a fixed array of fragments to a pager. The position indexes the array directly, and the
 * page count is the array's length.
 */
package com.car.slave.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 固定几页Fragment的Adapter
 */
public class ViewPageAdapter extends FragmentPagerAdapter {

	/**
	 * The array is kept as given, not copied.
	 */
	private Fragment[] fragments;

	public ViewPageAdapter(FragmentManager fm, Fragment[] fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}
}
