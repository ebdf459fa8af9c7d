/*
 * Text view that, once countDown() is called, turns unclickable and counts down each second, then
 * restores its initial text and clickability.
 */
package com.car.slave.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class CountDownTextView extends TextView {

	private final Handler mHandler = new Handler();
	private Runnable runnable;

	private String orginalText;
	private int countDown;

	public CountDownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		runnable = new Runnable() {
			@Override
			public void run() {
				countDown--;
				if (countDown > 0) {
					setText(countDown + " s");
					mHandler.postDelayed(runnable, 1000);
				} else {
					setClickable(true);
					setText(orginalText);
				}
			}
		};
		// Captures the text set at inflation, which comes back when the count ends.
		orginalText = getText().toString();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops pending ticks so the runnable stops posting once the view is detached.
		mHandler.removeCallbacks(runnable);
	}

	public void countDown() {
		setClickable(false);
		countDown = 60;
		// Pins the current width so the countdown text does not resize the view.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = getWidth();
		setLayoutParams(params);
		// The first run decrements at once, so "59 s" shows immediately and the original text
		// returns about 59 seconds later.
		mHandler.post(runnable);
	}
	
	
}
