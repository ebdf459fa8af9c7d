/*
 * Draws A to Z in equal slots down its height and maps the touch height to a slot. It calls the
 * listener on each down and move inside the bar, and sets the selected state when a touch starts
 * and clears it when the touch ends.
 */
package com.car.slave.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖排字母索引条A-Z，每个字母占相同高度；触摸时回调字母及其序号
 */
public class MyLetterView extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	private final Paint paint = new Paint();

	public MyLetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int singleHeight = getHeight() / LETTERS.length;
		paint.setColor(Color.parseColor("#666666"));
		paint.setAntiAlias(true);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources()
				.getDisplayMetrics()));
		for (int i = 0; i < LETTERS.length; i++) {
			float xPos = getWidth() / 2 - paint.measureText(LETTERS[i]) / 2;
			// Each letter's text baseline sits at the bottom of its slot: with a height of 520
			// each slot is 20 px, so B is drawn at y=40.
			canvas.drawText(LETTERS[i], xPos, singleHeight * (i + 1), paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// y / height * 26 gives the slot: y=50 on a 520 px bar gives 2.5, truncated to 2, so C.
		// Dragging past the bottom gives 26 or more, which is skipped.
		int position = (int) (event.getY() / getHeight() * LETTERS.length);
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			setSelected(true);
			if (position >= 0 && position < LETTERS.length && onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[position], position);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setSelected(false);
		}
		// Returning true keeps the whole gesture here, so moves outside the bar still arrive.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s, int index);
	}
}
