/*
 * Shows a popup with a zoomable image, loaded either from a URL through the app's shared Volley
 * ImageLoader or from a local file path, with both capped at screen size. The constructor stores
 * the type and path before calling init, and initViewData reads them to choose the loader. A URL
 * load shows a progress dialog that cancelImageLoad-free helpers close once a bitmap or an error
 * arrives. Tapping the image closes the popup.
 */
package com.car.slave.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.app.bt.pet.view.photo.PhotoView;
import cn.app.bt.pet.view.photo.PhotoViewAttacher;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBasePopView;
import com.car.slave.util.BitmapUtil;
import com.car.slave.util.DialogUtil;

@SuppressLint("ViewConstructor")
public class PopViewImage extends CzlBasePopView {
	public enum ImageType {URL, FILE}

	private String imageUrl;

	private ImageType imageType;
	private Dialog mDialog;
	private Activity mActivity;
	private PhotoView mPhotoView;

	public PopViewImage(CzlBaseActivity activity, ImageType type, String imageUrl) {
		super(activity);
		imageType = type;
		this.imageUrl = imageUrl;
		mActivity = activity;
		init(R.layout.pop_view_image);
	}

	/**
	 * Every click builds a new URL popup anchored at the top-left of the activity's decor view, so
	 * earlier popups are not reused.
	 */
	public static void setImageClickPopView(final CzlBaseActivity activity, View listenerView, final String imageUrl) {
		listenerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopViewImage iv = new PopViewImage(activity, ImageType.URL, imageUrl);
				iv.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
			}
		});
	}

	public void showPop() {
		showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	@Override
	public void initView() {
		mPhotoView = (PhotoView) findViewById(R.id.photoView);
	}
	@Override
	public void initViewData() {
		// Any value other than URL, including FILE, takes the file path.
		if (imageType == ImageType.URL) {
			loadUrlImage();
		} else {
			loadFileImage();
		}
	}

	@Override
	public void initViewListener() {
		mPhotoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				dismiss();
			}
		});
	}

	private void loadUrlImage() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		showLodingDialog();
		// The screen's width and height are passed as the maximum decode size. Volley may first
		// call onResponse with a null bitmap on a cache miss, so the progress dialog stays up
		// until a non-null bitmap arrives.
		CzlApplication.getInstance().imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Bitmap responseBitmap = response.getBitmap();
				if (responseBitmap != null) {
					mPhotoView.setImageBitmap(responseBitmap);
					dismissDialogMessage();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure a default icon is shown and a short failure toast appears.
				mPhotoView.setImageResource(R.drawable.chart_default_icon);
				Toast.makeText(mActivity, "加载图片失败", Toast.LENGTH_SHORT).show();
				dismissDialogMessage();
			}
		}, dm.widthPixels, dm.heightPixels);
	}

	private void dismissDialogMessage() {
		// Skips the dismiss when no dialog was created or the user already cancelled it.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private void showLodingDialog() {
		mDialog = DialogUtil.getProgressDialog(mActivity, "正在加载图片", false);
		// The user can cancel the dialog while the load goes on. A later dismissDialogMessage call
		// then finds it not showing and does nothing.
		mDialog.setCancelable(true);
		mDialog.show();
	}

	private void loadFileImage() {

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// If decoding returns null, the view stays empty and no message is shown.
		Bitmap bitmap = BitmapUtil.getBestBitmapFromFile(imageUrl, dm.widthPixels, dm.heightPixels);
		if (bitmap != null) {
			mPhotoView.setImageBitmap(bitmap);
		}
	}
}
