/*
 * Renders one outgoing text message into a chat row: the user's avatar, a progress or failure
 * marker, an optional timestamp, and the text with emoticons expanded. The host activity must be a
 * ChatActivity, because tapping the failure marker resends the message through it. getView binds
 * the avatar first, then the message. A long press on the text copies it to the clipboard. setMsg
 * must be called before any bind, and each bound element must be an MCTextMessage for the retry
 * cast to succeed.
 */
package com.car.slave.view;

import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.car.slave.util.LogUtil;
import com.car.slave.util.SmileUtils;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractView;
import com.mechat.mechatlibrary.bean.MCMessage;
import com.mechat.mechatlibrary.bean.MCTextMessage;

import java.util.List;

public class ChatSendTextView extends AbstractView {
	private ImageView userIcon;
	private TextView sendContent;
	private ProgressBar mBar;
	private ImageView msgStatus;
	private TextView createtime;
	/**
	 * The same activity passed to the superclass, kept as ChatActivity so the retry click can call
	 * sendMsg.
	 */
	private ChatActivity mActivity;
	private List<MCMessage> msg;

	public ChatSendTextView(AbstractActivity activity) {
		super(activity);
		// This cast throws ClassCastException unless the view is created from a ChatActivity.
		mActivity = (ChatActivity) activity;
		init(R.layout.view_chat_send);
	}

	@Override
	public void initData() {
		
	}

	public List<MCMessage> getMsg() {
		return msg;
	}

	public void setMsg(List<MCMessage> msg) {
		this.msg = msg;
	}

	@Override
	public void initView() {
		sendContent = (TextView) findViewById(R.id.content_text);
		createtime = (TextView) findViewById(R.id.createtime);
		mBar = (ProgressBar) findViewById(R.id.progress_bar);
		msgStatus = (ImageView) findViewById(R.id.fail);
		userIcon = (ImageView) findViewById(R.id.icon);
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
	public void getView(int position) {
		showSendHeadIcon(userIcon);
		showTypeTextMsg(position);
	}
	
	private void showSendHeadIcon(final ImageView headIcon) {
		// A logged-out user, or one without a head URL, gets the default head drawable.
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
						// A failed avatar load shows big_head_icon, which differs from the
						// drawable used when there is no URL.
						headIcon.setImageResource(R.drawable.big_head_icon);
					}
					@Override
					public void onResponse(ImageLoader.ImageContainer response,	boolean isImmediate) {
						Bitmap responseBitmap = response.getBitmap();
						// Volley calls back at once with a null bitmap for an uncached image, so
						// this check waits for the real reply.
						if(responseBitmap != null) {
							// The circle is sized from the icon's layout width, which must be a
							// concrete size for the crop to work.
							Bitmap bitmap = BitmapUtil.getCircleBitmap(getActivity(), headIcon.getLayoutParams().width, responseBitmap);
							headIcon.setImageBitmap(bitmap);
						}
					}
				});
			}
		}
	}

	public void showTypeTextMsg(final int position) {
		LogUtil.v("msg.get(position).getStatus()--->>"+msg.get(position).getStatus());
		// Unlike the image row, the progress bar shows for any message still sending, not only the
		// newest. The status must be non-null, since equals is called on it.
		if (msg.get(position).getStatus().equals("sending")) {
			msgStatus.setVisibility(View.GONE);
			mBar.setVisibility(View.VISIBLE);
		} else if (msg.get(position).getStatus()
				.equals("arrived")) {
			mBar.setVisibility(View.GONE);
			msgStatus.setVisibility(View.GONE);
		} else if (msg.get(position).getStatus()
				.equals("failure")) {
			mBar.setVisibility(View.GONE);
			msgStatus.setVisibility(View.VISIBLE);
		}
		createDataTime(position);
		sendContent.setVisibility(View.VISIBLE);
		 // SmileUtils converts the raw content into a Spannable, and BufferType.SPANNABLE keeps
		 // its spans on the view.
		 Spannable span = SmileUtils.getSmiledText(getActivity(),msg.get(position).getContent());
		sendContent.setText(span, TextView.BufferType.SPANNABLE);
		sendContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                // toString drops the spans, so only the plain characters of the shown text reach
                // the clipboard.
                cmb.setText(sendContent.getText().toString());
                Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
				// Returning false marks the long click as not handled, so the view's default
				// long-click handling can still follow the copy.
				return false;
			}
		});
		
		msgStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.out.println("--------1111111111----------");
				// The failure marker works as a retry button; the cast requires this element to be
				// an MCTextMessage.
				mActivity.sendMsg((MCTextMessage) msg.get(position), false);
			}
		});
	}

	// 判断是否显示时间
		private void createDataTime(int position) {
			// The label is made visible first so that a reused row does not keep a GONE state from
			// another message.
			createtime.setVisibility(View.VISIBLE);
			if (position > 0) {
				// Timestamps are compared as milliseconds: previous 1,000,000 and current
				// 1,400,000 give a gap of 400,000, which is at least 300,000, so the current time
				// is formatted and shown.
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
				// The first message always shows its time, since there is no earlier one to
				// compare.
				String dataTime = CommonUtil.getFormatedDateTime(Long
						.valueOf(msg.get(position).getCreatedTime()));
				createtime.setText(dataTime);
			}

		}

}
