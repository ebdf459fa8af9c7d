/*
 * Draws a vertical strip of index labels and reports which one the finger is over. setLetters
 * supplies the labels and redraws. Touch handling maps the touch height to a label index, calls
 * the listener on down and move, and calls endTouch on lift. Drawing and touch handling both
 * assume a non-empty label list has already been set.
 */
package com.car.slave.activity.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class CityLetterView extends View {

	private List<String> letters;

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	private final Paint paint = new Paint();

	public CityLetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLetters(List<String> letters) {
		this.letters = letters;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// Each label gets an equal band of the view's height; 540 px over 27 labels gives 20 px.
		int singleHeight = height / letters.size();
		paint.setColor(Color.parseColor("#333333"));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
		paint.setTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 14, getResources()
						.getDisplayMetrics()));
		for (int i = 0; i < letters.size(); i++) {
			float xPos = width / 2 - paint.measureText(letters.get(i)) / 2;
			// The baseline sits at the bottom of label i's band, so in that example label 0 is
			// drawn at 20 and label 2 at 60.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(letters.get(i), xPos, yPos, paint);
		}
		// The paint is reset so every draw starts from default settings.
		paint.reset();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float y = event.getY();
		// Scales the touch height to an index: y = 100 on a 540 px view with 27 labels gives 5.
		// Drags above or below the view give out-of-range values, which invokeCallback drops.
		int position = (int) (y / getHeight() * letters.size());
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			setSelected(true);
			invokeCallback(position);
			break;
		case MotionEvent.ACTION_UP:
			setSelected(false);
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.endTouch();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			invokeCallback(position);
			break;
		default:
			break;
		}

		invalidate();
		// Consuming every event keeps the whole gesture, up event included, coming to this view.
		return true;
	}

	private void invokeCallback(int position) {
		if (position >= 0 && position < letters.size()
				&& onTouchingLetterChangedListener != null) {
			onTouchingLetterChangedListener.onTouchingLetterChanged(
					letters.get(position), position);
		}
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s, int position);

		void endTouch();
	}
}
