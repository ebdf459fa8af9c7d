/*
 * Popup that shows one image in a zoomable PhotoView. The image comes from a URL through the
 * application's Volley ImageLoader, or from a local file path, and is decoded at no more than the
 * screen's pixel size. A URL load shows a cancelable progress dialog until the bitmap arrives or
 * fails. Tapping the image dismisses the popup. initViewData and the tap listener use mPhotoView,
 * so initView must run before them.
 */
package com.car.slave.widget;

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
import com.car.slave.util.BitmapUtil;
import com.car.slave.util.DialogUtil;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractPopView;

@SuppressLint("ViewConstructor")
public class PopViewImage extends AbstractPopView {
	private PhotoView mPhotoView;
	private String imageUrl;
	private ImageType imageType;
	private Activity mActivity;
	private Dialog mDialog;

	public PopViewImage(AbstractActivity activity, ImageType imageType,
			String imageUrl) {
		super(activity);
		this.imageType = imageType;
		this.imageUrl = imageUrl;
		this.mActivity = activity;
		init(R.layout.pop_view_image);
	}

	/**
	 * Each click builds a new URL-type popup and shows it over the activity's decor view.
	 */
	public static void setImageClickPopView(final AbstractActivity activity,
			final View listenerView, final String imageUrl) {
		listenerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopViewImage iv = new PopViewImage(activity, ImageType.URL,
						imageUrl);
				iv.showAtLocation(activity.getWindow().getDecorView(),
						Gravity.NO_GRAVITY, 0, 0);
			}
		});
	}

	public void showPop() {
		showAtLocation(getActivity().getWindow().getDecorView(),
				Gravity.NO_GRAVITY, 0, 0);
	}

	public static enum ImageType {
		URL, FILE
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		mPhotoView = (PhotoView) findViewById(R.id.photoView);
	}

	@Override
	public void initViewData() {
		// Any type other than URL, null included, is treated as a file path.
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
			public void onViewTap(View arg0, float arg1, float arg2) {
				dismissPopWindow();
			}
		});
	}

	private void loadUrlImage() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		showLodingDialog();
		// The last two arguments cap the decoded size at the screen's width and height in pixels.
		CzlApplication.getInstance().imageLoader.get(imageUrl,
				new ImageLoader.ImageListener() {

					@Override
					public void onResponse(ImageLoader.ImageContainer response,
							boolean isImmediate) {
						Bitmap responseBitmap = response.getBitmap();
						// Volley can call onResponse first with a null bitmap when the image is
						// not cached, then again with the loaded one. Skipping null keeps the
						// dialog up until real data arrives.
						if (responseBitmap != null) {
							mPhotoView.setImageBitmap(responseBitmap);
							dismissDialogMessage();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure, shows the launcher icon and a toast in place of the image.
						mPhotoView.setImageResource((R.drawable.ic_launcher));
						Toast.makeText(mActivity, "加载图片失败", Toast.LENGTH_SHORT)
								.show();
						dismissDialogMessage();
					}
				}, dm.widthPixels, dm.heightPixels);
	}

	private void dismissDialogMessage() {
		// The dialog may already be gone, for example if the user cancelled it.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private void showLodingDialog() {
		mDialog = DialogUtil.getProgressDialog(mActivity, "正在加载图片", false);
		// Lets the user dismiss the loading dialog with back while the request continues.
		mDialog.setCancelable(true);
		mDialog.show();
	}

	private void loadFileImage() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Bitmap bitmap = BitmapUtil.getBestBitmapFromFile(imageUrl,
				dm.widthPixels, dm.heightPixels);

		// If decoding fails, the view is left empty and no message is shown.
		if (bitmap != null) {
			mPhotoView.setImageBitmap(bitmap);
		}
	}
}
