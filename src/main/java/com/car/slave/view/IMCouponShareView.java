/*
 * Same share flow as the coupon pop-up but for an IMCouponMessage keyed by its cid, and each click
 * first sends an IM share-result message through IMClient with a per-channel number. A
 * ShareRequest records the share, a failed platform share calls cancelShare, and the
 * mShareRecorded and mCancelPending flags hold the cancel until the record response has arrived.
 * Success and failure events are both logged in the share callback rather than on click.
 */
package com.car.slave.view;

import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseRiseAnimPopView;
import com.car.slave.db.UserPreferences;
import com.car.slave.im.IMClient;
import com.car.slave.im.model.user.IMCouponMessage;
import com.car.slave.model.User;
import com.car.slave.request.CancelShareRequest;
import com.car.slave.request.ShareRequest;
import com.car.slave.util.UmengShareUtil;
import com.tendcloud.tenddata.TCAgent;

public class IMCouponShareView extends CzlBaseRiseAnimPopView {

	private LinearLayout qq;
	private LinearLayout weixin;
	private LinearLayout circle;
	private IMCouponMessage mData;
	private ReflashListCallBack mBack;
	private boolean mShareRecorded;
	private boolean mCancelPending;
	
	public IMCouponShareView(CzlBaseActivity activity,IMCouponMessage coupon,ReflashListCallBack back) {
		super(activity);
		mData = coupon;
		mBack = back;
		init(R.layout.view_share);
	}

	@Override
	public void initView() {

	}

	@Override
	public void initViewData() {
		qq = (LinearLayout) findViewById(R.id.qq);
		weixin = (LinearLayout) findViewById(R.id.weixin);
		circle = (LinearLayout) findViewById(R.id.circle);
	}

	@Override
	public void initViewListener() {
		qq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// QQ sends 1, WeChat 2 and Moments 3; the message goes out before the share
				// outcome is known.
				IMClient.shareInstance().sendShareResultMessage(getActivity(), 1);
				
				loadShare("2");

				UmengShareUtil.getInstance().shareQQ(getActivity(), mData.title, mData.shareContent,
						mData.share_url, R.drawable.coupon_icon, new UmengShareUtil.ShareResultListener() {
							@Override
							public void result(boolean success) {
								// The QQ and WeChat callbacks do not dismiss; the pop-up closes
								// when the record or cancel request answers.
								if (!success) {
									TCAgent.onEvent(getActivity(), "C5_im_coupon", "QQ_failed");
									cancelShare();
								} else
									TCAgent.onEvent(getActivity(), "C5_im_coupon", "QQ_sucess");
							}
						});
			}
		});
		weixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IMClient.shareInstance().sendShareResultMessage(getActivity(), 2);
				
				loadShare("1");

				UmengShareUtil.getInstance().shareWeiXin(getActivity(), mData.title, mData.shareContent,mData.share_url,
						R.drawable.coupon_icon, new UmengShareUtil.ShareResultListener() {
							@Override
							public void result(boolean success) {
								if (!success) {
									TCAgent.onEvent(getActivity(), "C5_im_coupon", "WX_failed");
									cancelShare();
								} else
									TCAgent.onEvent(getActivity(), "C5_im_coupon", "WX_sucess");
							}
						});
			}
		});
		circle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IMClient.shareInstance().sendShareResultMessage(getActivity(), 3);
				
				loadShare("0");

				UmengShareUtil.getInstance().shareWeiXinCircle(getActivity(), mData.title, "车知了",mData.share_url,
						R.drawable.coupon_icon, new UmengShareUtil.ShareResultListener() {
							@Override
							public void result(boolean success) {
								if (!success) {
									TCAgent.onEvent(getActivity(), "C5_im_coupon", "PYQ_failed");
									cancelShare();
								} else
									TCAgent.onEvent(getActivity(), "C5_im_coupon", "PYQ_sucess");
								// Only the Moments callback dismisses directly, on both success
								// and failure.
								dismiss();
							}
						});
			}
		});
	}

	@Override
	public View getAnimLayout() {
		return findViewById(R.id.layout);
	}
	
	protected void loadShare(String tag) {
		User user = UserPreferences.getInstance().getUser(getActivity());
		// Uses the message's cid as the coupon identifier in both the record and the cancel
		// request.
		ShareRequest request = new ShareRequest(getActivity(), user.user_id, mData.cid, "4", tag);
		// Clearing both flags per click discards a cancel still pending from an earlier attempt.
		mShareRecorded = false;
		mCancelPending = false;
		request.start(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				mShareRecorded = true;
				// A failure reported before this response left mCancelPending set, so the cancel
				// is sent now that the record exists.
				if (mCancelPending) {
					mCancelPending = false;
					cancelShare();
				}
				if (mBack != null)
					mBack.reflashList();
				dismiss();
			}
		}, null);
	}
	
	private void cancelShare(){
		// Defers the cancel: with no confirmed record yet, it sets the pending flag for
		// loadShare's handler to act on.
		if (!mShareRecorded) {
			mCancelPending = true;
			return;
		}
		User user = UserPreferences.getInstance().getUser(getActivity());
		CancelShareRequest request = new CancelShareRequest(getActivity(), user.user_id, mData.cid,"4");
		request.start(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if(mBack != null)
					mBack.reflashList();
				// A completed cancel also refreshes the list and dismisses; like the record
				// request, it passes a null error listener.
				dismiss();
			}
		
		}, null);
	}
	

	/**
	 * Implemented by the host to reload its list after a share is recorded or cancelled.
	 */
	public interface ReflashListCallBack {
		public void reflashList();
	}

}
