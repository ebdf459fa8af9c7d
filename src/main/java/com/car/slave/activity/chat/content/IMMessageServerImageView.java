/*
 * Shows an image message received from the service, with the service avatar, the timestamp and the
 * picture in a box half the screen wide. When imageFileUrl is set, the picture is fetched through
 * Volley's ImageLoader; otherwise it is decoded from imageFilePath. Tapping opens PopViewImage
 * from the same source. On each rebind, loadData and loadIcon cancel any request still pending
 * from the previous message before starting new ones.
 */
package com.car.slave.activity.chat.content;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;
import com.car.slave.im.model.user.IMImageMessage;
import com.car.slave.im.model.user.IMUserMessage;
import com.car.slave.util.BitmapUtil;
import com.car.slave.util.CommonUtil;
import com.car.slave.view.PopViewImage;

public class IMMessageServerImageView extends CzlBaseView {
	private IMImageMessage msg;
	private RelativeLayout receiverLayout;
	private ImageView receiverPic;
	private ProgressBar mBar;
	private ImageView msgStatus;
	private TextView textTime;
	private ImageView serviceIcon;
	private ImageLoader.ImageContainer serviceIconRequest;
	private ImageLoader.ImageContainer picRequest;

	public IMMessageServerImageView(CzlBaseActivity activity) {
		super(activity);
		init(R.layout.im_view_message_server_image);
	}

	public void setMsg(IMUserMessage msg) {
		// The cast throws for any other message class; the adapter sends only received TYPE_IMAGE
		// messages here.
		this.msg = (IMImageMessage) msg;
		loadData();
	}

	@Override
	public void initView() {
		mBar = (ProgressBar) findViewById(R.id.progress_bar);
		receiverPic = (ImageView) findViewById(R.id.content_pic);
		msgStatus = (ImageView) findViewById(R.id.fail);
		receiverLayout = (RelativeLayout) findViewById(R.id.content_pic_rl);
		textTime = (TextView) findViewById(R.id.text_time);
		serviceIcon = (ImageView) findViewById(R.id.icon);
	}

	@Override
	public void initViewData() {

	}

	@Override
	public void initViewListener() {
		receiverPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PopViewImage pop;
				// Mirrors loadData's choice: the URL when one is set, otherwise the local file
				// path.
				if (msg.imageFileUrl != null) {
					pop = new PopViewImage(getActivity(), PopViewImage.ImageType.URL, msg.imageFileUrl);
				} else {
					pop = new PopViewImage(getActivity(), PopViewImage.ImageType.FILE, msg.imageFilePath);
				}
				pop.showPop();
			}
		});
	}

	private void loadData() {
		loadIcon();
		final DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
		// Integer math sets the box size. A 1080 px wide screen gives 540 px wide and 540 * 2 / 3
		// = 360 px high.
		int picWidth = CommonUtil.getPixelsWidth(getActivity()) / 2;
		receiverLayout.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getPixelsWidth(getActivity()) / 2,
				picWidth * 2 / 3));
		// Resets to the placeholder so a recycled row does not show the previous message's picture
		// while the new one loads.
		receiverPic.setImageResource(R.drawable.chart_default_icon);
		receiverLayout.setVisibility(View.VISIBLE);
		textTime.setText(CommonUtil.getFormatedDateTime(Long.valueOf(msg.createTime)));
		final String uri = msg.imageFileUrl != null ? msg.imageFileUrl : msg.imageFilePath;
		// Drops the pending picture request from the previous message so its late result cannot
		// replace this picture.
		if (picRequest != null) {
			picRequest.cancelRequest();
			picRequest = null;
		}
		if (msg.imageFileUrl != null) {
			// The screen width and height are passed as Volley's maximum size, so the downloaded
			// image is decoded no larger than the screen.
			picRequest = CzlApplication.getInstance().imageLoader.get(uri, new ImageLoader.ImageListener() {

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					Bitmap bitmap = response.getBitmap();
					if (bitmap != null) {
						Bitmap bi = BitmapUtil.manageUrlBitmap(bitmap, dm);
						showPicture(bi);
					}
				}

				// On error the placeholder stays.
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}, dm.widthPixels, dm.heightPixels);
		} else {
			// The local file is decoded by BitmapUtil right here, inside loadData, with no request
			// to cancel.
			Bitmap b = BitmapUtil.manageLocatBitmap(uri, dm);
			showPicture(b);
		}
	}

	private void loadIcon() {
		// Cancels the avatar request left over from this recycled view's previous message.
		if (serviceIconRequest != null) {
			serviceIconRequest.cancelRequest();
			serviceIconRequest = null;
		}
		if (TextUtils.isEmpty(msg.serivceAvatar)) {
			serviceIcon.setImageResource(R.drawable.service_default_pic);
		} else {
			serviceIconRequest = CzlApplication.getInstance().imageLoader.get(msg.serivceAvatar, new ImageLoader.ImageListener() {

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					Bitmap responseBitmap = response.getBitmap();
					// Skips Volley's early null-bitmap callback for uncached images.
					if (responseBitmap != null) {
						Bitmap bitmap = BitmapUtil.getCircleBitmap(getActivity(), serviceIcon.getLayoutParams().width,
								responseBitmap, "CHAT");
						serviceIcon.setImageBitmap(bitmap);
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					serviceIcon.setImageResource(R.drawable.service_default_pic);
				}
			});
		}
	}

	private void showPicture(Bitmap bm) {
		// Sending and arrived states hide the progress bar; the failure state hides the failure
		// marker. The bitmap is then shown in every case.
		if (msg.sentStatus == IMUserMessage.STATUS_SENDING) {
			mBar.setVisibility(View.GONE);
		} else if (msg.sentStatus == IMUserMessage.STATUS_ARRIVED) {
			mBar.setVisibility(View.GONE);
		} else if (msg.sentStatus == IMUserMessage.STATUS_FAILURE) {
			msgStatus.setVisibility(View.GONE);
		}
		receiverPic.setImageBitmap(bm);
	}

}
