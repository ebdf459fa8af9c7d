/*
 * List row for a hot-article home message. It shows title, date, view, share and comment counts,
 * and a picture loaded through the application's Volley ImageLoader. The picture container is
 * sized at construction to a 750:280 width-to-height ratio of the screen width. setHomeMessage may
 * be called repeatedly as the row is reused. Each call replaces the texts and cancels any image
 * still loading for the previous message.
 */
package com.car.slave.activity.homepage;

import android.graphics.Bitmap;
import android.text.TextUtils;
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

public class HomeHotView extends CzlBaseView {

	private TextView title;
	private TextView hotNumber;
	private TextView transmitNumber;
	private TextView commentNumber;
	private TextView date;
	private ImageView hotPic;
	private ImageLoader.ImageContainer imageRequest;

	public HomeHotView(CzlBaseActivity activity) {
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
	}

	@Override
	public void initViewData() {
		setAdvertLayoutHeight();
	}

	@Override
	public void initViewListener() {

	}

	public void setHomeMessage(HomeBaseMessage msg) {
		// The message must be a HomeHot. Any other subtype fails on this cast.
		HomeBaseMessage.HomeHot message = (HomeBaseMessage.HomeHot) msg;
		loadData(message);
	}

	private void loadData(HomeBaseMessage.HomeHot msg) {
		title.setText(msg.title);
		date.setText(msg.date);
		// The counts go straight into setText. They must be character strings, since an int would
		// be treated as a resource id.
		hotNumber.setText(msg.view_num);
		transmitNumber.setText(msg.share_num);
		commentNumber.setText(msg.comment_num);

		// The default picture is set first so a reused row never keeps the previous article's
		// image while the new one loads.
		hotPic.setImageResource(R.drawable.hot_pic_default_1);
		if (imageRequest != null) {
			// Cancelling the previous request stops a slow, older image from landing on the row
			// after it has been rebound.
			imageRequest.cancelRequest();
			imageRequest = null;
		}
		if (TextUtils.isEmpty(msg.image)) {
			hotPic.setImageResource(R.drawable.hot_pic_default_1);
		} else {
			imageRequest = CzlApplication.getInstance().imageLoader.get(msg.image,
					new ImageLoader.ImageListener() {
						@Override
						public void onResponse(ImageLoader.ImageContainer response,
								boolean isImmediate) {
							Bitmap responseBitmap = response.getBitmap();
							// Volley may call back immediately with no bitmap before loading. In
							// that case the default picture stays.
							if (responseBitmap != null) {
								hotPic.setImageBitmap(responseBitmap);
							}
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							hotPic.setImageResource(R.drawable.hot_pic_default_1);
						}
					}
				);
		}
	}

	private void setAdvertLayoutHeight() {
		// The picture's parent must be a RelativeLayout inside a LinearLayout, matching the casts.
		// For example, a 720 px wide screen gives 720 × 280 / 750 = 268.8, stored as 268 px high.
		RelativeLayout advertLayout = (RelativeLayout) hotPic.getParent();
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) advertLayout
				.getLayoutParams();
		params.height = (int) ((getResources().getDisplayMetrics().widthPixels * 280) / 750f);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		advertLayout.setLayoutParams(params);
	}

}
