/*
 * Binds one hot-article search result row: title, date, view, share and comment counts, and a
 * banner picture fetched through the application's shared Volley ImageLoader. The banner
 * container's height is fixed from the screen width so every row keeps the same proportions.
 * setMessage cancels any image request left from the row's previous bind before it starts a new
 * one.
 */
package com.car.slave.activity.search;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;
import com.car.slave.model.HomeBaseMessage;

public class SearchOtherHotView extends CzlBaseView {
	private TextView title;

	private ImageView hotPic;

	private TextView hotNumber;

	private TextView transmitNumber;

	private TextView commentNumber;

	private TextView date;
	private CheckBox selectView;

	/**
	 * Pending image request for this row, kept so that a rebind can cancel it.
	 */
	private ImageLoader.ImageContainer imageRequest;

	public SearchOtherHotView(CzlBaseActivity activity) {
		super(activity);
		init(R.layout.view_home_hot);
	}

	@Override
	public void initView() {
		title = (TextView) findViewById(R.id.title);
		hotPic = (ImageView) findViewById(R.id.imageView);
		hotNumber = (TextView) findViewById(R.id.hot_number);
		transmitNumber = (TextView) findViewById(R.id.transmit_number);
		commentNumber = (TextView) findViewById(R.id.comment_number);
		date = (TextView) findViewById(R.id.date);
		selectView = (CheckBox) findViewById(R.id.select_check);
	}

	@Override
	public void initViewData() {
		setAdvertLayoutHeight();
	}

	@Override
	public void initViewListener() {

	}

	/**
	 * Expects a HomeBaseMessage.HomeHot; any other subtype fails the cast with ClassCastException.
	 */
	public void setMessage(HomeBaseMessage msg, boolean checkTag, int position) {
		HomeBaseMessage.HomeHot data = (HomeBaseMessage.HomeHot) msg;
		title.setText(data.title);
		date.setText(data.date);
		hotNumber.setText(data.view_num);
		transmitNumber.setText(data.share_num);
		commentNumber.setText(data.comment_num);
		// The placeholder goes in first so a reused row never shows the previous article's picture
		// while the new one loads.
		hotPic.setImageResource(R.drawable.hot_pic_default_1);
		if (imageRequest != null) {
			// Without this cancel, a slow response for the earlier article could arrive after the
			// rebind and overwrite this row's picture.
			imageRequest.cancelRequest();
			imageRequest = null;
		}
		if (TextUtils.isEmpty(data.image)) {
			hotPic.setImageResource(R.drawable.hot_pic_default_1);
		} else {
			ImageLoader imageLoader = CzlApplication.getInstance().imageLoader;
			imageRequest = imageLoader.get(data.image, new ImageLoader.ImageListener() {

				@Override
				public void onResponse(ImageLoader.ImageContainer response,
						boolean isImmediate) {
					// Volley calls onResponse at once with a null bitmap when the image is not
					// cached, so the placeholder stays until a later call brings the bitmap.
					Bitmap responseBitmap = response.getBitmap();
					if (responseBitmap != null)
						hotPic.setImageBitmap(responseBitmap);
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					hotPic.setImageResource(R.drawable.hot_pic_default_1);
				}
			});
		}
	}

	/**
	 * Requires hotPic's parent to be a RelativeLayout placed inside a LinearLayout, or the casts
	 * throw ClassCastException. The height is width * 280 / 750: on a 1080-pixel-wide screen,
	 * 302400 / 750 = 403.2, which is truncated to 403 pixels.
	 */
	private void setAdvertLayoutHeight() {
		RelativeLayout advertLayout = (RelativeLayout) hotPic.getParent();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) advertLayout
				.getLayoutParams();
		params.height = (int) (getResources().getDisplayMetrics().widthPixels
				* 280 / 750f);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		advertLayout.setLayoutParams(params);
	}

}
