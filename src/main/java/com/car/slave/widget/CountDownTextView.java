/*
 * Counts down once per second from 60 using a Handler on the view's own thread. While counting,
 * the view is not clickable and shows the seconds left. At zero it shows the default prompt and
 * becomes clickable again. Detaching from the window drops any pending tick.
 */
package com.car.slave.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class CountDownTextView extends TextView {
	private final String defaultText = "获取验证码";
	private Runnable runnable;
	private int countDown;
	private final Handler mHandler = new Handler();

	public CountDownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		runnable = new Runnable() {

			@Override
			public void run() {
				// Decrements before showing, so the first tick shows 59 and the text reverts when
				// the count reaches zero.
				countDown--;
				if (countDown > 0) {
					setText(countDown + " s后重新获取");
					// Each tick schedules the next one a second later. The loop ends only when the
					// count runs out or the callback is removed.
					mHandler.postDelayed(runnable, 1000);
				} else {
					setClickable(true);
					setText(defaultText);
				}
			}
		};
		init();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes the pending tick so the handler doesn't keep updating a view that is no longer
		// shown.
		mHandler.removeCallbacks(runnable);
	}

	public void countDown() {
		this.setClickable(false);
		countDown = 60;
		// Posts with no delay, so the first tick runs right away.
		mHandler.post(runnable);

	}

	private void init() {
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		setText(defaultText);
	}

}
