/*
 * Pop-up view that shares a Coupon to QQ, WeChat or Moments and keeps the server's share record in
 * line with the outcome. Each click sends a ShareRequest, then starts the platform share; a failed
 * share calls cancelShare, which sends a CancelShareRequest. Since the share result can arrive
 * before the record response, two flags hold the cancel until the record is confirmed. After
 * either request answers, the optional callback refreshes the caller's list and the pop-up closes.
 */
package com.car.slave.view;

import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseRiseAnimPopView;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.Coupon;
import com.car.slave.model.User;
import com.car.slave.request.CancelShareRequest;
import com.car.slave.request.ShareRequest;
import com.car.slave.util.UmengShareUtil;
import com.tendcloud.tenddata.TCAgent;

public class CouponShareView extends CzlBaseRiseAnimPopView {

	private LinearLayout qq;
	private LinearLayout weixin;
	private LinearLayout circle;
	private Coupon mData;
	private ReflashListCallBack mBack;
	/**
	 * Set once the server has answered the current ShareRequest; cancelShare sends its request
	 * only after this.
	 */
	private boolean mShareRecorded;
	/**
	 * Set when a share failed before the record was confirmed, so the record response sends the
	 * cancel.
	 */
	private boolean mCancelPending;
	
	public CouponShareView(CzlBaseActivity activity,Coupon coupon,ReflashListCallBack back) {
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
				// The record goes out before the share starts; a later failure reverses it through
				// cancelShare.
				loadShare("2");
				TCAgent.onEvent(getActivity(), "C5_coupon", "QQ_sucess");
				UmengShareUtil.getInstance().shareQQ(getActivity(), mData.title,mData.content,mData.share_url,
						R.drawable.coupon_icon, new UmengShareUtil.ShareResultListener() {
							@Override
							public void result(boolean success) {
								if (!success){
									TCAgent.onEvent(getActivity(), "C5_coupon", "QQ_failed");
									cancelShare();
								}
								dismiss();
							}
						});
			}
		});
		weixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadShare("1");
				TCAgent.onEvent(getActivity(), "C5_coupon", "WX_sucess");
				UmengShareUtil.getInstance().shareWeiXin(getActivity(), mData.title,mData.content,mData.share_url,
						R.drawable.coupon_icon, new UmengShareUtil.ShareResultListener() {
							@Override
							public void result(boolean success) {
								if (!success){
									TCAgent.onEvent(getActivity(), "C5_coupon", "WX_failed");
									cancelShare();
								}
								dismiss();
							}
						});
			}
		});
		circle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadShare("0");
				TCAgent.onEvent(getActivity(), "C5_coupon", "PYQ_sucess");
				// For Moments the fixed default string is passed in place of the coupon content.
				UmengShareUtil.getInstance().shareWeiXinCircle(getActivity(), mData.title,"车知了",mData.share_url,
						R.drawable.coupon_icon, new UmengShareUtil.ShareResultListener() {
							@Override
							public void result(boolean success) {
								if (!success){
									TCAgent.onEvent(getActivity(), "C5_coupon", "PYQ_failed");
									cancelShare();
								}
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
		// Reads user_id straight from the stored user, so a user must be logged in.
		User user = UserPreferences.getInstance().getUser(getActivity());
		ShareRequest request = new ShareRequest(getActivity(), user.user_id, mData.id, "4", tag);
		// Resetting both flags per click drops a cancel still pending from an earlier attempt.
		mShareRecorded = false;
		mCancelPending = false;
		request.start(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				mShareRecorded = true;
				// Example: the share fails first, so cancelShare only set mCancelPending; this
				// response then sets mShareRecorded, sees the pending flag and sends the cancel
				// now.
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
	
	/**
	 * With no confirmed record yet it only marks the cancel pending and returns, leaving
	 * loadShare's handler to replay it.
	 */
	private void cancelShare(){
		if (!mShareRecorded) {
			mCancelPending = true;
			return;
		}
		User user = UserPreferences.getInstance().getUser(getActivity());
		CancelShareRequest request = new CancelShareRequest(getActivity(), user.user_id, mData.id,"4");
		request.start(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if(mBack != null)
					mBack.reflashList();
				dismiss();
			}
		
		}, null);
	}
	

	/**
	 * Implemented by the caller to reload its coupon list after a share is recorded or cancelled.
	 */
	public interface ReflashListCallBack {
		public void reflashList();
	}


}
