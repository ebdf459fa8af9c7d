/*
 * Expands every group of an ExpandableListView and reads a view's position on the screen.
 */
package com.car.slave.util;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 视图工具
 */
public class ViewUtil {

	/**
	 * 展开所有分组
	 */
	public static void expandListView(ExpandableListView listView) {
		ExpandableListAdapter adapter = listView.getExpandableListAdapter();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

	/**
	 * 视图在屏幕上的位置：[x, y]
	 */
	public static int[] getLocationOnScreen(View v) {
		int[] location = new int[2];
		// The coordinates are in pixels relative to the whole screen, not to the window.
		v.getLocationOnScreen(location);
		return location;
	}
}
