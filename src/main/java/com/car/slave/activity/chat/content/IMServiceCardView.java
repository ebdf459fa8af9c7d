/*
 * Renders a service card message: the service avatar, send time, and the staff member's nickname,
 * level, series and realm, under a heading chosen by is_service_op. When is_service_op is true the
 * card also shows the staff avatar; otherwise that image is hidden. Both avatars load through the
 * application's Volley ImageLoader and are cropped to circles as wide as their views. The pending
 * request for each is kept in a field and cancelled on the next bind, so a recycled card is not
 * painted with an older message's image.
 */
package com.car.slave.activity.chat.content;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;
import com.car.slave.im.model.user.IMServiceCardMessage;
import com.car.slave.im.model.user.IMUserMessage;
import com.car.slave.util.BitmapUtil;
import com.car.slave.util.CommonUtil;

public class IMServiceCardView extends CzlBaseView{

	private IMServiceCardMessage msg;
	private ImageView serviceIcon;
	/**
	 * Pending load for serviceIcon, kept so the next bind can cancel it.
	 */
	private ImageLoader.ImageContainer serviceIconRequest;
	private TextView time;
	private TextView name;
	private ImageView adminIcon;
	/**
	 * Pending load for adminIcon, cleared on every bind whether or not a new one starts.
	 */
	private ImageLoader.ImageContainer adminIconRequest;
	private TextView adminLevel;
	private TextView adminSeries;
	private TextView adminRealm;
	private TextView cardTitle;
	
	public IMServiceCardView(CzlBaseActivity activity) {
		super(activity);
		init(R.layout.im_view_service_card);
	}

	public void setMsg(IMUserMessage msg) {
		this.msg = (IMServiceCardMessage) msg;
		
		loadData();
	}

	@Override
	public void initView() {
		serviceIcon = (ImageView) findViewById(R.id.icon);
		time = (TextView)findViewById(R.id.text_time);
		name = (TextView)findViewById(R.id.name);
		adminIcon = (ImageView) findViewById(R.id.image);
		adminLevel = (TextView) findViewById(R.id.admin_level);
		adminSeries = (TextView) findViewById(R.id.admin_series);
		adminRealm = (TextView) findViewById(R.id.admin_realm);
		cardTitle = (TextView) findViewById(R.id.card_title);
	}

	@Override
	public void initViewData() {

	}

	@Override
	public void initViewListener() {

	}
	
	public void loadData(){
		setIcon();
		time.setText(CommonUtil.getFormatedDateTime(Long.valueOf(msg.createTime)));
		name.setText(msg.admin_nickname);
		adminLevel.setText(msg.admin_level);
		adminSeries.setText(msg.admin_series);
		adminRealm.setText(msg.admin_realm);

		if(msg.is_service_op){  /*技师转接 */
			cardTitle.setText("为您转接到新的技师:");
		}else{
			cardTitle.setText("很高兴为您服务，接待人员:");
		}

		// Cancelled before the branch, so a response for an earlier message cannot land on this
		// card even when the new card hides the admin image.
		if (adminIconRequest != null) {
			adminIconRequest.cancelRequest();
			adminIconRequest = null;
		}
		if(msg.is_service_op){
			adminIcon.setVisibility(View.VISIBLE);

			// A blank admin avatar URL or a failed load shows service_default_pic; a response
			// without a bitmap leaves the previous image.
			if (TextUtils.isEmpty(msg.admin_avatar)) {
				adminIcon.setImageResource(R.drawable.service_default_pic);
			} else {
				adminIconRequest = CzlApplication.getInstance().imageLoader.get(msg.admin_avatar,
						new ImageLoader.ImageListener() {
							public void onResponse(
									ImageLoader.ImageContainer response,
									boolean isImmediate) {
								Bitmap bitmap = response.getBitmap();

								if (bitmap != null) {
									bitmap = BitmapUtil
											.getCircleBitmap(
													getActivity(),
													adminIcon
															.getLayoutParams().width,
													bitmap, "CHAT");
									adminIcon.setImageBitmap(bitmap);
								}
							}

							public void onErrorResponse(
									VolleyError arg0) {
								// 设置默认头像
								adminIcon
										.setImageResource(R.drawable.service_default_pic);
							}

						});
			}
		}else{
			adminIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Same cancel-then-load order as the admin avatar, for the service avatar taken from
	 * serivceAvatar.
	 */
	private void setIcon() {
		if (serviceIconRequest != null) {
			serviceIconRequest.cancelRequest();
			serviceIconRequest = null;
		}
		if (TextUtils.isEmpty(msg.serivceAvatar)) {
			serviceIcon.setImageResource(R.drawable.service_default_pic);
		} else {
			serviceIconRequest = CzlApplication.getInstance().imageLoader.get(msg.serivceAvatar,
					new ImageLoader.ImageListener() {
						public void onResponse(
								ImageLoader.ImageContainer response, boolean isImmediate) {
							Bitmap bitmap = response.getBitmap();

							if (bitmap != null) {
								bitmap = BitmapUtil.getCircleBitmap(
										getActivity(), serviceIcon
												.getLayoutParams().width,
										bitmap, "CHAT");

								serviceIcon.setImageBitmap(bitmap);
							}
						}

						public void onErrorResponse(VolleyError arg0) {
							// 设置默认头像
							serviceIcon
									.setImageResource(R.drawable.service_default_pic);
						}

					});
		}
	}

}
