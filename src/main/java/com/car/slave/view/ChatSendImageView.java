/*
 * Renders one outgoing image message into a chat row: the user's avatar, the picture, a progress
 * or failure marker, and a timestamp. The host activity must be a ChatActivity, because tapping
 * the failure marker sends the same message again through that activity. Bind order is fixed in
 * getView: avatar first, then the message. The message path resets the picture to a placeholder,
 * cancels this row's earlier remote load, and then either fetches the remote picture through the
 * application's Volley ImageLoader or decodes the local file at once. Both paths finish in
 * showPicture, which sets both status widgets explicitly on every known status. setMsg must be
 * called before any bind.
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
import com.car.slave.activity.ChatActivity;
import com.car.slave.application.CzlApplication;
import com.car.slave.model.User;
import com.car.slave.util.BitmapUtil;
import com.car.slave.util.CommonUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractView;
import com.mechat.mechatlibrary.bean.MCImageMessage;
import com.mechat.mechatlibrary.bean.MCMessage;

import java.util.List;

/**
 * @Description:  图片发送
 * 
 */
public class ChatSendImageView extends AbstractView {

	/**
	 * The same activity passed to the superclass, kept under its concrete type so the retry click
	 * can call sendMsg.
	 */
	private ChatActivity mActivity;
	private ImageView userIcon;
	private ProgressBar mBar;
	private ImageView msgStatus;
	private ImageView sendPic;
	private TextView createtime;
	/**
	 * Every bind reads this list by position, and each element bound here must be an
	 * MCImageMessage, or the casts throw ClassCastException.
	 */
	private List<MCMessage> msg;
	private RelativeLayout sendLayout;
	/**
	 * Holds the latest remote picture load for this row so that the next bind can cancel it before
	 * starting its own.
	 */
	private ImageLoader.ImageContainer mPicRequest;
	
	public ChatSendImageView(AbstractActivity activity) {
		super(activity);
		// This cast throws ClassCastException when the view is created from any activity other
		// than ChatActivity.
		mActivity = (ChatActivity) activity;
		init(R.layout.view_chat_send_image);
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
		userIcon = (ImageView) findViewById(R.id.icon);
		sendLayout = (RelativeLayout) findViewById(R.id.content_pic_rl);
		sendPic = (ImageView) findViewById(R.id.content_pic);
		mBar = (ProgressBar) findViewById(R.id.progress_bar);
		msgStatus = (ImageView) findViewById(R.id.fail);
		createtime = (TextView) findViewById(R.id.createtime);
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
	public void getView(final int position,final DisplayMetrics dm) {
		showSendHeadIcon(userIcon);
		showTypeImageMsg(position, dm);
	}
	
	private void showSendHeadIcon(final ImageView headIcon) {
		// A logged-out user, or a user without a head URL, gets the default head; user_defaut_head
		// and big_head_icon are different drawables.
		if(!UserPreferences.getInstance().isLogined(getActivity())) {
			headIcon.setImageResource(R.drawable.user_defaut_head);
		} else {
			User user = UserPreferences.getInstance().getUser(getActivity());
			if(user.headUrl == null) {
				headIcon.setImageResource(R.drawable.user_defaut_head);
			} else {
				CzlApplication.getInstance().imageLoader.get(user.headUrl, new ImageLoader.ImageListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed avatar load shows big_head_icon, not the default head used when
						// there is no URL.
						headIcon.setImageResource(R.drawable.big_head_icon);
					}
					@Override
					public void onResponse(ImageLoader.ImageContainer response,	boolean isImmediate) {
						Bitmap responseBitmap = response.getBitmap();
						// The null check skips Volley's immediate callback for an uncached image,
						// which carries no bitmap.
						if(responseBitmap != null) {
							// The circle is sized from the icon's layout width, so the layout must
							// give it a concrete size; MATCH_PARENT or WRAP_CONTENT would pass -1
							// or -2.
							Bitmap bitmap = BitmapUtil.getCircleBitmap(getActivity(), headIcon.getLayoutParams().width, responseBitmap);
							headIcon.setImageBitmap(bitmap);
						}
					}
				});
			}
		}
	}

	public void showTypeImageMsg(final int position, final DisplayMetrics dm) {
		sendLayout.setVisibility(View.VISIBLE);
		// The placeholder goes in before any load so that a reused row never shows the previous
		// picture.
		sendPic.setImageResource(R.drawable.chart_default_icon);
		String uri = null;
		// A remote URL takes priority; the local path is used only when the message has no URL.
		if(((MCImageMessage) msg.get(position)).getPicUrl() != null) {
			uri = ((MCImageMessage) msg.get(position)).getPicUrl();
		} else {
			uri = ((MCImageMessage) msg.get(position)).getLocalPath();
		}
		createDataTime(position);
		if (mPicRequest != null) {
			mPicRequest.cancelRequest();
		}
		if(((MCImageMessage) msg.get(position)).getPicUrl() != null) {
			// The display width and height cap the decoded size, so Volley scales large images
			// down to at most the screen size.
			mPicRequest = CzlApplication.getInstance().imageLoader.get(uri, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(getActivity(), "访问网络失败", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					Bitmap bitmap = response.getBitmap();
					if(bitmap != null) {
						Bitmap newBitmap = BitmapUtil.manageUrlBitmap(bitmap, dm);
						showPicture(newBitmap, position);
					}
				}
			},dm.widthPixels,dm.heightPixels);
		} else {
			// A local file is decoded on the calling thread, so the picture and status are set
			// before this method returns.
			Bitmap bitmap = BitmapUtil.manageLocatBitmap(uri, dm);
			showPicture(bitmap, position);
		} 

		// The message is looked up again at click time, with the same URL-before-file choice as
		// the load.
		sendPic.setOnClickListener(new View.OnClickListener() {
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

		msgStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The failure marker doubles as a retry button: clicking it hands the failed
				// message back to ChatActivity.sendMsg.
				mActivity.sendMsg(((MCImageMessage) msg.get(position)), false);
			}
		});

	}

	// 判断是否显示时间
	private void createDataTime(int position) {
		// The label is made visible first, since a reused row may carry a GONE state from an
		// earlier bind.
		createtime.setVisibility(View.VISIBLE);
		if (position > 0) {
			// Timestamps are compared as milliseconds: a gap of 299,999 hides the label, while
			// 300,000 or more shows the formatted time of this message.
			long time = Long.valueOf(msg.get(position).getCreatedTime())
					- Long.valueOf(msg.get(position - 1).getCreatedTime());
			if (time >= 5 * 60 * 1000) {
				String dataTime = CommonUtil
						.getFormatedDateTime(Long.valueOf(msg
								.get(position).getCreatedTime()));
				createtime.setText(dataTime);
			} else {
				createtime.setVisibility(View.GONE);
			}
		} else {
			// The first message always shows its time.
			String dataTime = CommonUtil.getFormatedDateTime(Long
					.valueOf(msg.get(position).getCreatedTime()));
			createtime.setText(dataTime);
		}
	}
	
	private void showPicture(Bitmap bm, int position) {
		// Each branch sets both widgets, so a reused row never keeps a marker from another
		// message. For a list of three, index 2 sending shows the bar, while index 0 sending shows
		// neither widget.
		if (((MCImageMessage) msg.get(position)).getStatus().equals("sending")) {
			if(position == msg.size()-1) {
				msgStatus.setVisibility(View.GONE);
				mBar.setVisibility(View.VISIBLE);
			} else {
				mBar.setVisibility(View.GONE);
				msgStatus.setVisibility(View.GONE);
			}
		} else if (((MCImageMessage) msg.get(position)).getStatus()
				.equals("arrived")) {
			mBar.setVisibility(View.GONE);
			msgStatus.setVisibility(View.GONE);
		} else if (((MCImageMessage) msg.get(position)).getStatus()
				.equals("failure")) {
			msgStatus.setVisibility(View.VISIBLE);
			mBar.setVisibility(View.GONE);
		}
		sendPic.setImageBitmap(bm);
	}

}
