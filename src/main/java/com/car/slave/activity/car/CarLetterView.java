/*
 * Draws a vertical index of group names, giving each one an equal-height slot in group order. It
 * maps the touch position to a slot and reports that slot to a listener while the finger is down
 * or moving. setData replaces the names and redraws. The view is marked selected during a touch
 * and unselected when the touch ends or is cancelled.
 */
package com.car.slave.activity.car;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.car.slave.activity.car.model.CarBrandCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌字母索引条：每个品牌分组一个字母，顺序同分组，触摸时回调字母及其序号
 */
public class CarLetterView extends View {

	private List<String> letters = new ArrayList<String>();

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	private final Paint paint = new Paint();

	public CarLetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 取各分组的字母
	 */
	public void setData(List<CarBrandCategory> data) {
		letters = new ArrayList<String>();
		for (CarBrandCategory cbc : data) {
			letters.add(cbc.categoryName);
		}
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.isEmpty()) {
			return;
		}
		// This is integer division: 5 names in a 400 px view give 80 px slots, and any remainder
		// stays empty at the bottom.
		int singleHeight = getHeight() / letters.size();
		paint.setColor(Color.parseColor("#666666"));
		paint.setAntiAlias(true);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources()
				.getDisplayMetrics()));
		for (int i = 0; i < letters.size(); i++) {
			float xPos = getWidth() / 2 - paint.measureText(letters.get(i)) / 2;
			// The text baseline sits at the bottom of each slot, so in the example above name i is
			// drawn at y = 80 * (i + 1).
			canvas.drawText(letters.get(i), xPos, singleHeight * (i + 1), paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// The touch y is scaled to a slot: y = 250 in a 400 px view with 5 names gives 250 / 400 *
		// 5 = 3.125, which truncates to 3. A touch below the view gives an index past the end,
		// which the check below skips.
		int position = (int) (event.getY() / getHeight() * letters.size());
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			setSelected(true);
			if (position >= 0 && position < letters.size() && onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters.get(position), position);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setSelected(false);
		}
		// Every event is consumed, so the view keeps getting the move and up events of a gesture.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s, int position);
	}
}
