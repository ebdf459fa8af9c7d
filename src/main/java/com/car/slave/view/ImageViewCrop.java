/*
 * Crops an avatar using one Matrix that maps bitmap pixels to view pixels. fitFrame resets it
 * whenever the bitmap or the size changes, and drags and pinches post onto it. takeScreenShot maps
 * the frame back through its inverse to cut the bitmap. onDraw draws the bitmap through the
 * matrix, then shades around the frame and outlines it.
 */
package com.car.slave.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 剪切头像：图片可拖动、双指缩放，取中间正方形框内的部分
 */
public class ImageViewCrop extends View {

	private Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	private final Paint shadePaint = new Paint();
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * A lastDistance of 0 means there is no pinch baseline yet.
	 */
	private float lastX, lastY, lastDistance;

	public ImageViewCrop(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadePaint.setColor(Color.parseColor("#99000000"));
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		fitFrame();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitFrame();
	}

	/**
	 * 剪切框：居中的正方形，边长为较短边的4/5
	 */
	private RectF frame() {
		float side = Math.min(getWidth(), getHeight()) * 0.8f;
		float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
		return new RectF(left, top, left + side, top + side);
	}

	/**
	 * 缩放图片使其盖满剪切框并居中
	 */
	private void fitFrame() {
		// Before layout the width is 0; onSizeChanged calls this again once the size is known.
		if (bitmap == null || getWidth() == 0) {
			return;
		}
		RectF frame = frame();
		// The larger ratio makes both sides cover the frame: a 400x200 bitmap and a 320 frame give
		// max(0.8, 1.6) = 1.6, so the bitmap shows at 640x320.
		float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		canvas.drawBitmap(bitmap, matrix, null);
		RectF f = frame();
		// Four strips above, below, left and right of the frame leave the frame itself unshaded.
		canvas.drawRect(0, 0, getWidth(), f.top, shadePaint);
		canvas.drawRect(0, f.bottom, getWidth(), getHeight(), shadePaint);
		canvas.drawRect(0, f.top, f.left, f.bottom, shadePaint);
		canvas.drawRect(f.right, f.top, getWidth(), f.bottom, shadePaint);
		canvas.drawRect(f, framePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDistance = distance(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				float d = distance(event);
				if (lastDistance > 0) {
					// Scales about the view center, which is also the frame center, by the change
					// since the last move: fingers going from 100 to 150 px apart scale by 1.5.
					matrix.postScale(d / lastDistance, d / lastDistance, getWidth() / 2f, getHeight() / 2f);
				}
				lastDistance = d;
			} else {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下的手指从当前位置继续拖动
			int rest = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(rest);
			lastY = event.getY(rest);
			// The next two-finger move then only records a new distance instead of jumping.
			lastDistance = 0;
			break;
		}
		return true;
	}

	private float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1), dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * 取剪切框内的图片；没有图片时返回null
	 */
	public Bitmap takeScreenShot(Activity activity) {
		if (bitmap == null) {
			return null;
		}
		RectF area = frame();
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		// The frame is turned into bitmap pixels, then clamped to the bitmap's bounds.
		inverse.mapRect(area);
		int left = Math.max(0, (int) area.left), top = Math.max(0, (int) area.top);
		int right = Math.min(bitmap.getWidth(), (int) area.right), bottom = Math.min(bitmap.getHeight(), (int) area.bottom);
		if (right <= left || bottom <= top) {
			// An empty clamped area means the frame lies off the image, so the whole bitmap is
			// returned.
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
	}
}
