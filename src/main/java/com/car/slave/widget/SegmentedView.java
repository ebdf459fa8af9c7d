/*
 * A row of equal-width text tabs of which at most one is selected. The selection shows through
 * each tab's selected state and background drawable, and it is reported to an
 * OnValueChageListener. Text colour, size and bold must be set before the tabs are added, because
 * addTabWithLabel reads them once for each tab. The view also remembers the previous selection so
 * setLastTabSelected can return to it, and setCanChange blocks taps but not calls from code.
 */
package com.car.slave.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分段按钮：横排的若干标签，同一时间选中一个；选中项改变时通知OnValueChageListener
 */
public class SegmentedView extends LinearLayout {

	private ColorStateList tabTextColor;
	private int tabTextSize = 14;
	private boolean tabTextBold = false;

	/**
	 * -1 means nothing is selected yet, or that there is no earlier tab to go back to.
	 */
	private int selectedIndex = -1;
	private int lastSelectedIndex = -1;
	private boolean canChange = true;

	private OnValueChageListener listener;

	public SegmentedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setTabTextColorId(int colorId) {
		tabTextColor = getResources().getColorStateList(colorId);
	}

	public void setTabTextSize(int size) {
		tabTextSize = size;
	}

	public void setTabTextBold(boolean bold) {
		tabTextBold = bold;
	}

	/**
	 * 添加一个标签，背景为给定的drawable（按选中状态变化）
	 */
	public void addTabWithLabel(String label, int backgroundId) {
		// The tab's index is its child position when it is added, and the click listener below
		// keeps that value; e.g. the third tab added gets 2.
		final int index = getChildCount();
		TextView tab = new TextView(getContext());
		tab.setText(label);
		tab.setGravity(Gravity.CENTER);
		tab.setBackgroundResource(backgroundId);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
		tab.setTypeface(null, tabTextBold ? Typeface.BOLD : Typeface.NORMAL);
		if (tabTextColor != null) {
			tab.setTextColor(tabTextColor);
		}
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canChange) {
					setTabSelected(index);
				}
			}
		});
		// Width 0 with weight 1 splits the row evenly among all the tabs.
		addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	/**
	 * 选中第index个标签；选中项改变时通知监听器
	 */
	public void setTabSelected(int index) {
		// Selecting the current tab again does nothing and does not notify the listener.
		if (index == selectedIndex) {
			return;
		}
		lastSelectedIndex = selectedIndex;
		selectedIndex = index;
		for (int i = 0; i < getChildCount(); i++) {
			// The index is not range-checked: one outside the tabs leaves every tab unselected,
			// but it is still stored and reported.
			getChildAt(i).setSelected(i == index);
		}
		if (listener != null) {
			listener.valueChange(index);
		}
	}

	/**
	 * 回到上一次选中的标签
	 */
	public void setLastTabSelected() {
		// After going back, lastSelectedIndex holds the tab just left, so a second call returns to
		// that tab.
		if (lastSelectedIndex >= 0) {
			setTabSelected(lastSelectedIndex);
		}
	}

	public int getTabSelected() {
		return selectedIndex;
	}

	/**
	 * false时点击标签不切换
	 */
	public void setCanChange(boolean canChange) {
		this.canChange = canChange;
	}

	public void setOnValueChageListener(OnValueChageListener listener) {
		this.listener = listener;
	}

	public interface OnValueChageListener {
		void valueChange(int index);
	}
}
