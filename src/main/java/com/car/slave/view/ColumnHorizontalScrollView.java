/*
 * Shows or hides two edge shades as the tab row scrolls. setParam stores the content row, the
 * shades and the screen width, and each scroll or layout pass recomputes both shades from the
 * scroll offset. Until setParam is called, updateShade does nothing.
 */
package com.car.slave.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 首页标签栏：可横向滚动，左右两边的阴影表示该方向还有标签
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private View content;
	private ImageView shadeLeft;
	private ImageView shadeRight;
	private int screenWidth;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParam(Activity activity, int screenWidth, LinearLayout content, ImageView shadeLeft,
			ImageView shadeRight, RelativeLayout column) {
		this.screenWidth = screenWidth;
		this.content = content;
		this.shadeLeft = shadeLeft;
		this.shadeRight = shadeRight;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShade(l);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateShade(getScrollX());
	}

	/**
	 * The left shade shows once scrolled past 0. The right one shows while the content beyond the
	 * offset is wider than the screen: content 1200, screen 720 and scroll 400 leave 800, which is
	 * more than 720, so it shows.
	 */
	private void updateShade(int scrollX) {
		if (content == null)
			return;
		shadeLeft.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
		shadeRight.setVisibility(content.getWidth() - scrollX > screenWidth ? View.VISIBLE : View.GONE);
	}
}
