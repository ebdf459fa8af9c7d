package cn.app.bt.pet.view.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Small replacement for the photo view library: an ImageView (usable from layouts) with a
 * PhotoViewAttacher for taps and double-tap zoom.
 */
public class PhotoView extends ImageView {
	private final PhotoViewAttacher attacher = new PhotoViewAttacher(this);

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}
}
