package com.car.slave.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 首页标签页的Adapter：每个标签一个Fragment
 */
public class HomeViewPageAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> fragments;

	/** A page made primary before it was added, made primary once finishUpdate has added it. */
	private Object pendingPrimary;
	private int pendingPosition;

	public HomeViewPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	/**
	 * The tab fragments load their page when they become visible, which needs their views: a page
	 * is made the primary one only once it is added.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		if (((Fragment) object).isAdded()) {
			pendingPrimary = null;
			super.setPrimaryItem(container, position, object);
		} else {
			pendingPrimary = object;
			pendingPosition = position;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		if (pendingPrimary != null && ((Fragment) pendingPrimary).isAdded()) {
			Object primary = pendingPrimary;
			pendingPrimary = null;
			super.setPrimaryItem(container, pendingPosition, primary);
		}
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
