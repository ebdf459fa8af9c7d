package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Small replacement for the sliding menu library: a view holding a menu behind the content on the
 * left. Showing the menu shifts the content right by the behind width; a tap on the shifted
 * content, or a swipe from the content's left margin, closes or opens it.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout menuFrame;
	private final FrameLayout contentFrame;
	private final View shadow;
	private int behindWidth;
	private int shadowWidth;
	private boolean menuShowing;
	private float downX;
	private boolean opening;

	public SlidingMenu(Context context) {
		super(context);
		menuFrame = new FrameLayout(context);
		contentFrame = new FrameLayout(context);
		shadow = new View(context);
		behindWidth = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
		addView(menuFrame, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT));
		addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		place();
	}

	/**
	 * The mode is ignored in this stub, so the menu is always on the left, unlike the library,
	 * where the mode chooses a left, right or both-sides menu.
	 */
	public void setMode(int mode) {
	}

	/**
	 * The touch mode is ignored here, so only a swipe from the left edge opens the menu, unlike
	 * the library, which uses this mode to choose where a swipe may start.
	 */
	public void setTouchModeAbove(int touchMode) {
	}

	public void setBehindScrollScale(float scale) {
	}

	/** The menu opens at once, so there is no fade. */
	public void setFadeDegree(float degree) {
	}

	public void setShadowWidth(int width) {
		shadowWidth = width;
		shadow.getLayoutParams().width = width;
		shadow.requestLayout();
		place();
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		menuFrame.getLayoutParams().width = width;
		menuFrame.requestLayout();
		place();
	}

	/** Moves the activity's content into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		while (root.getChildCount() > 0) {
			View child = root.getChildAt(0);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			root.removeViewAt(0);
			contentFrame.addView(child, params);
		}
		root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		menuFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, menuFrame, true);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		place();
	}

	public void showContent() {
		menuShowing = false;
		place();
	}

	/**
	 * The animate flag is ignored in this stub, so the menu always jumps open or shut at once,
	 * while the library slides it when the flag is true.
	 */
	public void toggle(boolean animate) {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void place() {
		menuFrame.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
		shadow.setVisibility(menuShowing && shadowWidth > 0 ? VISIBLE : INVISIBLE);
		shadow.setTranslationX(behindWidth - shadowWidth);
		contentFrame.setTranslationX(menuShowing ? behindWidth : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = x;
			opening = !menuShowing && x < behindWidth / 8;
			return menuShowing && x > behindWidth;
		}
		return opening && ev.getAction() == MotionEvent.ACTION_MOVE
				&& x - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (menuShowing && downX > behindWidth) {
				showContent();
			} else if (opening && ev.getX() - downX > behindWidth / 3) {
				showMenu();
			}
			opening = false;
		}
		return menuShowing || opening;
	}
}
