/*
 * Sends an ImageView's touches through a GestureDetector: a confirmed single tap reports its
 * position, and a double tap toggles the view's own scale between 1 and 2.
 */
package cn.app.bt.pet.view.photo;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Small replacement for the photo view library: gives an ImageView taps (reported with their
 * position) and a double tap that zooms in to twice the size and back.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private final ImageView imageView;
	private final GestureDetector detector;
	private OnViewTapListener viewTapListener;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (viewTapListener != null) {
					viewTapListener.onViewTap(imageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = imageView.getScaleX() > 1f ? 1f : 2f;
				imageView.setPivotX(e.getX());
				imageView.setPivotY(e.getY());
				imageView.setScaleX(scale);
				imageView.setScaleY(scale);
				return true;
			}
		});
		view.setOnTouchListener(this);
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
