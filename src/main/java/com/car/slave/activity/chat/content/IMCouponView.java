/*
 * Shows a coupon chat message with the service avatar, the time and a coupon image whose look
 * depends on whether CouponDao reports the coupon as active. An active coupon shows msg.image, and
 * tapping it opens msg.link through an ACTION_VIEW intent. An inactive one shows lock_image, and
 * tapping it opens an IMCouponShareView popup. That popup calls back reflashList, which marks the
 * coupon active in CouponDao and reloads the image so the unlocked picture appears.
 */
package com.car.slave.activity.chat.content;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.application.SystemFunc;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;
import com.car.slave.db.CouponDao;
import com.car.slave.im.model.user.IMCouponMessage;
import com.car.slave.im.model.user.IMUserMessage;
import com.car.slave.util.BitmapUtil;
import com.car.slave.util.CommonUtil;
import com.car.slave.view.IMCouponShareView;

public class IMCouponView extends CzlBaseView implements IMCouponShareView.ReflashListCallBack {

	private ImageView serviceIcon;
	private ImageLoader.ImageContainer serviceIconRequest;
	private TextView time;
	private IMCouponMessage msg;
	private NetworkImageView couponImage;

	public IMCouponView(CzlBaseActivity activity) {
		super(activity);
		init(R.layout.im_view_coupon);
	}

	public void setMsg(IMUserMessage msg) {
		// The cast throws for any other message class; the adapter sends only TYPE_COUPON messages
		// here.
		this.msg = (IMCouponMessage) msg;
		loadData();
	}

	@Override
	public void initView() {
		serviceIcon = (ImageView) findViewById(R.id.icon);
		time = (TextView) findViewById(R.id.text_time);
		couponImage = (NetworkImageView) findViewById(R.id.couponImage);
	}

	@Override
	public void initViewData() {

	}

	@Override
	public void initViewListener() {
		couponImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemFunc.hideKeyboard(getActivity());
				// Active state is read again at click time rather than kept from loadData, so a
				// change made after the row was drawn is respected.
				boolean activie = CouponDao.shareInstance(getActivity()).isCouponActive(getActivity(), msg.cid);
				if (activie) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// startActivity throws ActivityNotFoundException if no installed app can
					// handle the link.
					intent.setData(Uri.parse(msg.link));
					getActivity().startActivity(intent);
				} else {
					IMCouponShareView popView = new IMCouponShareView(getActivity(), msg, IMCouponView.this);
					// The popup is placed over the window's decor view at 0,0, with this view as
					// its callback.
					popView.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
				}
			}
		});
	}

	public void loadData() {
		setIcon();
		time.setText(CommonUtil.getFormatedDateTime(Long.valueOf(msg.createTime)));
		loadCouponImage();
	}

	private void loadCouponImage() {
		boolean activie = CouponDao.shareInstance(getActivity()).isCouponActive(getActivity(), msg.cid);
		// The default coupon picture shows until the chosen URL loads.
		couponImage.setDefaultImageResId(R.drawable.coupon_default);
		// The URL choice here must match the active check in the click handler, so the picture and
		// the tap behavior agree.
		couponImage.setImageUrl(activie ? msg.image : msg.lock_image, CzlApplication.getInstance().imageLoader);
	}

	private void setIcon() {
		// Cancels the avatar request left over from the message this recycled view showed before.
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
					// Volley may first report a null bitmap for an uncached image, so only a real
					// bitmap is drawn.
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

	@Override
	public void reflashList() {
		// The coupon is stored as active first, so that loadCouponImage reads the new state and
		// switches to msg.image.
		CouponDao.shareInstance(getActivity()).activeCoupon(getActivity(), msg.cid);
		loadCouponImage();
	}
}
