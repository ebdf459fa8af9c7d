/*
 * A vertical picker that draws the adapter's items as rows twice TEXT_SIZE high, with the current
 * item in black between two grey lines. Vertical drags move the current item step by step.
 * currentItem is the only state that selection reads; scrollingOffset just shifts the drawing
 * during a drag and is reset when the finger lifts. Changing listeners fire from setCurrentItem on
 * each real change, whether it comes from code or a drag, while scrolling listeners mark the start
 * and end of a touch.
 */
package com.car.slave.widget.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：竖直拖动选择WheelAdapter中的一项，选中项画在中间
 */
public class WheelView extends View {

	/** 文字大小（像素），WheelMain按屏幕高度设置 */
	public int TEXT_SIZE;

	private WheelAdapter adapter;
	private int currentItem = 0;
	/**
	 * The number of rows shown; with 5 rows of 40 px the measured height is 200 px plus padding.
	 */
	private int visibleItems = 5;
	private boolean cyclic = false;
	private String label;

	/**
	 * Drag state: the last touch y, and the pixels dragged beyond the current item, which stay
	 * within half a row either way after each move.
	 */
	private float lastY;
	private float scrollingOffset;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults to 16 sp in pixels. WheelMain may overwrite the field, and measuring and
		// drawing read it each time.
		TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources()
				.getDisplayMetrics());
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A shorter adapter clamps the current item to its last index without notifying listeners;
		// an empty adapter sets it to 0.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	/**
	 * Takes effect on the next setCurrentItem, getItemText or drag; nothing is redrawn here.
	 */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置选中项；循环时越界的序号绕回，否则超出范围不变
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps the index into range, negatives included: -1 with 12 items gives ((-1 % 12) +
			// 12) % 12 = 11.
			index = ((index % count) + count) % count;
		}
		// Listeners hear only real changes, and they get the old and the new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 2 : Math.max(adapter.getMaximumLength(), 2);
		paint.setTextSize(TEXT_SIZE);
		// Leaves room for at least two characters, plus twice the label's length and one more
		// character; e.g. the label 年 adds three widths of "0".
		int width = (int) (paint.measureText("0") * (maxLength + (label == null ? 0 : label.length() * 2 + 1)))
				+ getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	private String getItemText(int index) {
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic || count == 0) {
				return null;
			}
			index = ((index % count) + count) % count;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		// One extra row is drawn beyond each half of the window so rows slide in during a drag: 5
		// visible rows give half 3, which draws offsets -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			// Past the ends of a non-cyclic wheel, getItemText returns null and the slot stays
			// empty.
			if (text == null) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// TEXT_SIZE / 3 lowers the baseline so the text sits near the middle of its row, and
			// scrollingOffset moves all the rows with the finger.
			float y = centerY + i * itemHeight + scrollingOffset + TEXT_SIZE / 3f;
			canvas.drawText(text, centerX, y, paint);
		}
		// 选中区域上下两条线
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		if (label != null) {
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.RIGHT);
			// The label is drawn right-aligned at the inner right edge, level with the selected
			// row.
			canvas.drawText(label, getWidth() - getPaddingRight(), centerY + TEXT_SIZE / 3f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			scrollingOffset = 0;
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging down makes the offset positive. With 40 px rows, a 25 px drag passes half a
			// row, so the offset becomes -15 and the previous item is selected. A long move can
			// step several items in one event.
			scrollingOffset += event.getY() - lastY;
			lastY = event.getY();
			// 每拖过半项的高度换一项；向下拖选前一项
			while (scrollingOffset > itemHeight / 2f) {
				scrollingOffset -= itemHeight;
				stepBy(-1);
			}
			while (scrollingOffset < -itemHeight / 2f) {
				scrollingOffset += itemHeight;
				stepBy(1);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The rows snap back to the current item with no animation.
			scrollingOffset = 0;
			invalidate();
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
			break;
		default:
			break;
		}
		// Returning true keeps the move and up events coming to this view.
		return true;
	}

	private void stepBy(int step) {
		int count = adapter.getItemsCount();
		int next = currentItem + step;
		// At either end of a non-cyclic wheel the drag is dropped, so the rows do not drift past
		// the first or last item.
		if (!cyclic && (next < 0 || next >= count)) {
			// 不循环时到头后停住
			scrollingOffset = 0;
			return;
		}
		setCurrentItem(next);
	}
}
