/*
 * Shows one baike chat message as a card with the service's round avatar, the description, the
 * formatted creation time and the title. The adapter reuses these views, so setMsg swaps in a new
 * message and loadData rewrites every field. Before setIcon starts a new avatar request, it
 * cancels the one still pending from the previous message, so a late response for the old message
 * cannot paint this row.
 */
package com.car.slave.activity.chat.content;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;
import com.car.slave.im.model.user.IMBaikeMessage;
import com.car.slave.im.model.user.IMUserMessage;
import com.car.slave.util.BitmapUtil;
import com.car.slave.util.CommonUtil;

public class IMBaikeView extends CzlBaseView {

	private ImageView serviceIcon;
	private ImageLoader.ImageContainer serviceIconRequest;
	private TextView content;
	private TextView time;
	private TextView name;
	private IMBaikeMessage msg;

	public IMBaikeView(CzlBaseActivity activity) {
		super(activity);
		init(R.layout.im_view_baike);
	}

	public void setMsg(IMUserMessage msg) {
		// The cast throws ClassCastException for any other message class; the adapter sends only
		// TYPE_BAIKE messages to this view.
		this.msg = (IMBaikeMessage) msg;
		loadData();
	}

	@Override
	public void initView() {
		serviceIcon = (ImageView) findViewById(R.id.icon);
		content = (TextView) findViewById(R.id.content);
		time = (TextView) findViewById(R.id.text_time);
		name = (TextView) findViewById(R.id.name);
	}

	@Override
	public void initViewData() {

	}

	@Override
	public void initViewListener() {

	}

	public void loadData() {
		setIcon();
		content.setText(msg.desc);
		time.setText(CommonUtil.getFormatedDateTime(Long.valueOf(msg.createTime)));
		name.setText(msg.title);
	}

	private void setIcon() {
		// The view may be recycled while the last avatar is still loading, so that request is
		// dropped first. Its listener will not fire after cancelRequest.
		if (serviceIconRequest != null) {
			serviceIconRequest.cancelRequest();
			serviceIconRequest = null;
		}
		// A null or empty avatar URL skips the network and shows the default picture.
		if (TextUtils.isEmpty(msg.serivceAvatar)) {
			serviceIcon.setImageResource(R.drawable.service_default_pic);
		} else {
			serviceIconRequest = CzlApplication.getInstance().imageLoader.get(msg.serivceAvatar, new ImageLoader.ImageListener() {

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					Bitmap responseBitmap = response.getBitmap();
					// Volley can call onResponse at once with a null bitmap when the image is not
					// cached, so only a real bitmap is drawn.
					if (responseBitmap != null) {
						// The bitmap is cut into a circle sized to the icon's layout width.
						Bitmap bitmap = BitmapUtil.getCircleBitmap(getActivity(), serviceIcon.getLayoutParams().width,
								responseBitmap, "CHAT");
						serviceIcon.setImageBitmap(bitmap);
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					// A failed load falls back to the same default picture as a missing URL.
					serviceIcon.setImageResource(R.drawable.service_default_pic);
				}
			});
		}
	}
}
