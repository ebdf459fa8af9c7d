/*
 * Shows one detection order's details and progress, looked up by the "orderId" intent extra.
 * loadData clears the personal new-message flag and all notifications. It then fetches
 * orderCheckInfo at once, or, when the user is not logged in, opens LoginActivity and fetches
 * after that returns RESULT_OK. A successful reply is parsed into mReserveDetail, which fills the
 * text views, drives the status steps and supplies the engineer phone dialed from the contact row.
 * Back goes to the main activity when it isn't open, and otherwise finishes.
 */
package com.car.slave.activity;

import com.car.slave.application.CzlApplication;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.model.ReserveDetail;
import com.car.slave.util.CommonUtil;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.util.SystemUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;

import java.util.TreeMap;

import org.json.JSONObject;

public class ReserveDetectionDetailActivity extends AbstractActivity{
	/**
	 * Pairs the login launch in loadData with the fetch in onActivityResult.
	 */
	private static final int REQUEST_RESERVE_LOGIN = 1;
	
	private ImageView mBack;
	private TextView mLinkman;
	
	/**
	 * Kept as a field so the fetch that runs after login still has the id that loadData read.
	 */
	private String orderId;
	private ReserveDetail mReserveDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_detection_detail);
		init();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// loadData reads the order id from getIntent()
		setIntent(intent);
		loadData();
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		mBack						= (ImageView)findViewById(R.id.back);
		mLinkman					= (TextView)findViewById(R.id.linkman);
	}
	
	@Override
	public void initViewData() {
		loadData();
	}

	@Override
	public void initViewListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the back arrow through onKeyDown. Its back branch never reads the event,
				// so passing null works there.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		mLinkman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This stays null until the first successful reply, so taps before then do
				// nothing.
				ReserveDetail rd = mReserveDetail;
				if (rd != null && rd.engineer_mobile != null && !"".equals(rd.engineer_mobile))
					SystemUtil.callPhone(ReserveDetectionDetailActivity.this, rd.engineer_mobile);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The back key returns to the main activity when that isn't open, for example when
			// this screen was reached from a notification alone.
			boolean isMainOpen = CommonUtil.isMainActivityOpen(this);
			if(isMainOpen){
				finishActivityWithAnim();
			}else{
				CommonUtil.toMainActivity(this);
			}
			// Back is consumed in both branches, so the default finish never runs as well.
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	private void loadData(){
		orderId = getIntent().getStringExtra("orderId");
	    // Opening any order detail clears the new-message flag and cancels every notification of
	    // this app, not only the one for this order.
	    UserPreferences.getInstance().setPersonalNewMessage(this, false);
	    NotificationManager manger = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    manger.cancelAll();
		if( UserPreferences.getInstance().isLogined(this)){
			setProgramDetail(this);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResultWithAnim(intent, REQUEST_RESERVE_LOGIN);
		}
	}
	
	private void setProgramDetail(Context context){
		final String userId=UserPreferences.getInstance().getUser(this).userId;
		final String url = Constant.host()+"orderCheckInfo";
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("user_id", userId);
		params.put("order_id", orderId);
		ZJSONRequest request = new ZJSONRequest(this, RequestUtil.getRequestGetUrl(url, params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.v("预定详情%s", response.toString());
						if(ParserJsonUtil.isSuccess(ReserveDetectionDetailActivity.this, response)){
							mReserveDetail = ReserveDetail.parserFromJson(response);
							loadDefaultData(mReserveDetail);
						}
					}
				});
		CzlApplication.getInstance().requestQueue.add(request);
	}
	
	private void loadDefaultData(ReserveDetail rd) {
		// The status steps are set before the text views are filled.
		initStatus(rd.status);
		TextView carBrand	= (TextView)findViewById(R.id.carBrand);
		TextView chePai		= (TextView)findViewById(R.id.chepai);
		TextView time		= (TextView)findViewById(R.id.time);
		TextView address	= (TextView)findViewById(R.id.address);
		TextView linkman	= (TextView)findViewById(R.id.linkman);
		TextView remark		= (TextView)findViewById(R.id.remark);
		carBrand.setText(rd.car_type);
		chePai.setText(rd.car_number);
		time.setText(rd.order_time);
		address.setText(rd.address);
		// This is the same R.id.linkman view as mLinkman, so the engineer mobile shown here is the
		// number its click dials.
		linkman.setText(new StringBuilder().append(rd.engineer_name).append(" ").append(rd.engineer_mobile).append("  ").toString());
		remark.setText("备注:"+rd.remark);
	}
	
	private void initStatus(int status){
		LinearLayout mStatusLayout = (LinearLayout) findViewById(R.id.statusLayout);
		// Every step starts hidden and unselected, as in the layout, so a reload for another order
		// shows only that order's steps.
		for (int i = 0; i < mStatusLayout.getChildCount(); i++) {
			ViewGroup step = (ViewGroup) mStatusLayout.getChildAt(i);
			step.setVisibility(View.GONE);
			for (int j = 0; j < step.getChildCount(); j++) {
				step.getChildAt(j).setSelected(false);
			}
		}
		// Steps fill in order: status 0 selects step 0, 1 selects steps 0–1, 2 selects 0–2 and 4
		// selects 0–3. Status 3 shows only steps 0 and 4, and any other value leaves every step
		// hidden.
		if (status == 0) {
			setLayoutSelected((ViewGroup) mStatusLayout.getChildAt(0));
		} else if (status == 1) {
			setLayoutSelected((ViewGroup) mStatusLayout.getChildAt(0));
			setLayoutSelected((ViewGroup) mStatusLayout.getChildAt(1));
		} else if (status == 2) {
			setLayoutSelected((ViewGroup) mStatusLayout.getChildAt(0));
			setLayoutSelected((ViewGroup) mStatusLayout.getChildAt(1));
			setLayoutSelected((ViewGroup) mStatusLayout.getChildAt(2));
		} else if (status == 4) {
			setLayoutSelected((ViewGroup) mStatusLayout.getChildAt(0));
			setLayoutSelected((ViewGroup) mStatusLayout.getChildAt(1));
			setLayoutSelected((ViewGroup) mStatusLayout.getChildAt(2));
			setLayoutSelected((ViewGroup) mStatusLayout.getChildAt(3));
		}
		// Status 3 needs at least five child steps in statusLayout, because it selects child 4.
		if (status == 3) {
			setLayoutSelected((ViewGroup) mStatusLayout.getChildAt(0));
			setLayoutSelected((ViewGroup) mStatusLayout.getChildAt(4));
			mStatusLayout.getChildAt(1).setVisibility(View.GONE);
			mStatusLayout.getChildAt(2).setVisibility(View.GONE);
			mStatusLayout.getChildAt(3).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Showing a step and selecting all its children lets the layout's selected state mark it as
	 * reached.
	 */
	private void setLayoutSelected(ViewGroup vg){
		vg.setVisibility(View.VISIBLE);
		for(int i = 0; i < vg.getChildCount(); i++){
			vg.getChildAt(i).setSelected(true);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_RESERVE_LOGIN){
				// After a successful login the fetch uses the orderId already stored by loadData.
				setProgramDetail(this);
			}
		}
	}
}
