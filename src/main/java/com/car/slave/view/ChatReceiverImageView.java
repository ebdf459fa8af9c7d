/*
 * Renders one received image message from a shared message list into a chat row. The caller must
 * hand over the list with setMsg before calling getView with an index into it and the screen
 * metrics. Each bind first resets the picture to a placeholder and cancels any network load this
 * row still has running. It then shows either a remote picture fetched through the application's
 * Volley ImageLoader or a local file decoded at once. Both paths end in showPicture, which sets
 * the status widgets and places the bitmap. A timestamp appears only when it is far enough from
 * the previous message, and tapping the picture opens it in PopViewImage.
 */
package com.car.slave.view;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.util.BitmapUtil;
import com.car.slave.util.CommonUtil;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractView;
import com.mechat.mechatlibrary.bean.MCImageMessage;
import com.mechat.mechatlibrary.bean.MCMessage;

import java.util.List;

public class ChatReceiverImageView extends AbstractView {

	private ProgressBar mBar;
	private ImageView msgStatus;
	private ImageView receiverPic;
	private TextView createTime;
	private RelativeLayout receiverLayout;
	/**
	 * Every method reads this list by position, and the element at each bound position must be an
	 * MCImageMessage, or the casts throw ClassCastException.
	 */
	private List<MCMessage> msg;
	/**
	 * Holds this row's latest remote load so that a later bind can cancel it; otherwise a late
	 * reply for an earlier message could overwrite the picture of the message now shown.
	 */
	private ImageLoader.ImageContainer mImageContainer;

	public ChatReceiverImageView(AbstractActivity activity) {
		super(activity);
		init(R.layout.view_chat_receiver_image);
	}

	public List<MCMessage> getMsg() {
		return msg;
	}

	public void setMsg(List<MCMessage> msg) {
		this.msg = msg;
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initView() {
		receiverLayout = (RelativeLayout) findViewById(R.id.content_pic_rl);
		receiverPic = (ImageView) findViewById(R.id.content_pic);
		mBar = (ProgressBar) findViewById(R.id.progress_bar);
		msgStatus = (ImageView) findViewById(R.id.fail);
		createTime = (TextView) findViewById(R.id.createtime);
		
	}

	@Override
	public void initViewData() {
		
	}

	@Override
	public void initViewListener() {
		
	}
	
	/**
	 * position must be a valid index into the list set by setMsg.
	 */
	public void getView(int position, DisplayMetrics dm) {
		showTypeImageMsg(position, dm);
	}
	
	private void showTypeImageMsg(final int position, final DisplayMetrics dm) {
		receiverLayout.setVisibility(View.VISIBLE);
		// The placeholder goes in first so that a reused row never shows the previous message's
		// picture while the new one loads.
		receiverPic.setImageResource(R.drawable.chart_default_icon);
		if (mImageContainer != null) {
			mImageContainer.cancelRequest();
			mImageContainer = null;
		}
		String uri = null;		
		// A remote URL takes priority; the local path is used only when the message has no URL.
		if(((MCImageMessage) msg.get(position)).getPicUrl() != null) {
			uri = ((MCImageMessage) msg.get(position)).getPicUrl();
		} else {
			uri = ((MCImageMessage) msg.get(position)).getLocalPath();
		}
		createDataTime(position);
		if(((MCImageMessage) msg.get(position)).getPicUrl() != null) {
			// The display width and height are passed as the largest size, so Volley scales the
			// decoded image down to at most the screen size.
			mImageContainer = CzlApplication.getInstance().imageLoader.get(uri, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// The placeholder stays in place after a failed load; the only feedback is
					// this toast.
					Toast.makeText(getActivity(), "访问网络失败", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					Bitmap bitmap = response.getBitmap();
					// Volley calls onResponse at once with a null bitmap when the image is not
					// cached, so this check leaves the placeholder up until the real reply
					// arrives.
					if(bitmap != null) {
						Bitmap newBitmap = BitmapUtil.manageUrlBitmap(bitmap, dm);
						showPicture(newBitmap, position);
					}
				}
			},dm.widthPixels,dm.heightPixels);
		} else {
			// A local file is decoded synchronously on the calling thread, so showPicture runs
			// before this method returns.
			Bitmap bitmap = BitmapUtil.manageLocatBitmap(uri, dm);
			showPicture(bitmap, position);
		} 	
		// The listener reads the message from the list again at click time and uses the same
		// URL-before-file rule as the load above.
		receiverPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MCImageMessage imageMsg = (MCImageMessage) msg.get(position);
				PopViewImage pop;
				if(imageMsg.getPicUrl() != null) {
					 pop = new PopViewImage(getActivity(), PopViewImage.ImageType.URL, imageMsg.getPicUrl());
				} else {
					 pop = new PopViewImage(getActivity(), PopViewImage.ImageType.FILE, imageMsg.getLocalPath());
				}
				pop.showPop();
			}
		});
	}

	// 判断是否显示时间
	private void createDataTime(int position) {
		// The label is made visible first because a reused row may have been hidden by an earlier
		// bind.
		createTime.setVisibility(View.VISIBLE);
		if (position > 0) {
			// Timestamps are compared as milliseconds: with the previous message at 1,000,000 and
			// this one at 1,300,000, the gap is 300,000, exactly five minutes, so the time is
			// shown; at 1,299,999 it is hidden.
			long time = Long.valueOf(msg.get(position).getCreatedTime())
					- Long.valueOf(msg.get(position - 1).getCreatedTime());
			if (time >= 5 * 60 * 1000) {
				String dataTime = CommonUtil
						.getFormatedDateTime(Long.valueOf(msg
								.get(position).getCreatedTime()));
				createTime.setText(dataTime);
			} else {
				createTime.setVisibility(View.GONE);
			}
		} else {
			// The first message in the list always shows its time.
			String dataTime = CommonUtil.getFormatedDateTime(Long
					.valueOf(msg.get(position).getCreatedTime()));
			createTime.setText(dataTime);
		}
	}
	
	private void showPicture(Bitmap bm, int position) {
		// The status must be non-null, since equals is called on it; only the three listed values
		// change a widget.
		if (((MCImageMessage) msg.get(position)).getStatus().equals("sending")) {
			// The progress bar is shown only while the newest message in the list is sending; an
			// older message still marked sending shows no bar.
			if(position == msg.size()-1) {
				mBar.setVisibility(View.VISIBLE);
			}
		} else if (((MCImageMessage) msg.get(position)).getStatus()
				.equals("arrived")) {
			mBar.setVisibility(View.GONE);
		} else if (((MCImageMessage) msg.get(position)).getStatus()
				.equals("failure")) {
			msgStatus.setVisibility(View.VISIBLE);
		}
		receiverPic.setImageBitmap(bm);
	}
}
