/*
 * Builds the personal-centre screen: a header that switches between a logged-in card and a login
 * prompt, a notification toggle, a new-message badge, and rows that open other screens, check for
 * updates, call a support number or log out. Login state, the user record, the toggle and the
 * badge flag are all read from and written to the UserPreferences singleton, so the screen shows
 * whatever other screens last stored there. onStart re-reads that state each time the fragment
 * becomes visible. It also registers a local receiver so that a broadcast on ACTION refreshes the
 * badge while the fragment is started. Logging out posts to the server, and an accepted reply
 * clears the stored session and redraws the header.
 */
package com.car.slave.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.activity.AboutUsActivity;
import com.car.slave.application.CzlApplication;
import com.car.slave.activity.ReserveDetectionListActivity;
import com.car.slave.activity.personal.ShareActivity;
import com.car.slave.activity.UserFeedbackActivity;
import com.car.slave.activity.UserInfoActivity;
import com.car.slave.activity.LoginActivity;
import com.car.slave.model.User;
import com.car.slave.util.CommonUtil;
import com.car.slave.application.Constant;
import com.car.slave.util.DialogUtil;
import com.car.slave.util.LogUtil;
import com.car.slave.util.SystemUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractFragment;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.TreeMap;

import org.json.JSONObject;

public class PersonalCenterFragment extends AbstractFragment {
	/**
	 * Other components send this local broadcast action to make the fragment re-read the
	 * new-message flag; it only has an effect between onStart and onStop, while the receiver is
	 * registered.
	 */
	public final static String ACTION = "com.car.slave.fragment.PersonalCenterFragment";
	/**
	 * Request code for the login screen opened from the feedback row; onActivityResult matches it
	 * to go on to feedback after a successful login.
	 */
	private final static int REQUEST_USER_FEEDBACK_LOGIN = 1;
	private LinearLayout mReserveList,mSoftUpdate,mShare,mFeedback,mAboutUs,mClientPhone,mLogout;
	private ImageView mAvatar;
	private Button mToggle;//通知开关
	private TextView mVersion;
	/**
	 * One receiver instance lasts for the fragment's life, so the object registered in onStart is
	 * the same one unregistered in onStop.
	 */
	private final UpdateNewMessageReceiver receiver = new UpdateNewMessageReceiver();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_personal_center, container, false);
	}
	
	@Override
	public void initData() {
	}


	@Override
	public void initView() {
		// These lookups go through getView(), so they only work once onCreateView has returned the
		// inflated layout.
		mAvatar = (ImageView) getView().findViewById(R.id.avatar);
		mToggle = (Button) getView().findViewById(R.id.toggle);

		mVersion = (TextView) getView().findViewById(R.id.version);
		
		mReserveList = (LinearLayout) getView().findViewById(R.id.reserveList);
		mSoftUpdate = (LinearLayout) getView().findViewById(R.id.softUpdate);
		mShare = (LinearLayout) getView().findViewById(R.id.share);
		
		mFeedback = (LinearLayout) getView().findViewById(R.id.feedback);
		mAboutUs = (LinearLayout) getView().findViewById(R.id.aboutUs);
		mClientPhone = (LinearLayout) getView().findViewById(R.id.clientPhone);
		mLogout = (LinearLayout) getView().findViewById(R.id.logout);
	}
	@Override
	public void initViewData() {
		// The version label and the toggle's state are set once here; after that, the toggle's own
		// click handler keeps them in step.
		mVersion.setText("当前版本 "+CommonUtil.getCurrentVersion(getActivity())+"   ");
		if(UserPreferences.getInstance().isAutoNotification(getActivity())) {
			mToggle.setSelected(true);
		}else{
			mToggle.setSelected(false);
		}
	}

	@Override
	public void initViewListener() {
		mAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-out user is sent to login and a logged-in one to the profile; either
				// way onStart redraws the header when the user comes back.
				if(!UserPreferences.getInstance().isLogined(getActivity())){
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivityWithAnim(intent);
				}else{
					Intent intent = new Intent(getActivity(),UserInfoActivity.class);
					startActivityWithAnim(intent);
				}
			}
		});
		mReserveList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent reserveList = new Intent(getActivity(),ReserveDetectionListActivity.class);
				startActivityWithAnim(reserveList);
			}
		});
		mSoftUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkUpdate();
			}
		});
		
		mShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shareActivity = new Intent(getActivity(),ShareActivity.class);
				startActivityWithAnim(shareActivity);
			}
		});
		// The button's selected state is the switch itself: it is flipped first and the new value
		// is saved, so the stored preference always matches what is drawn.
		mToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				UserPreferences.getInstance().setAutoNotification(getActivity(), v.isSelected());
			}
		});
		mFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When logged out, login is started for a result so that onActivityResult can open
				// feedback afterwards instead of leaving the user here.
				if(!UserPreferences.getInstance().isLogined(getActivity())){
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivityForResultWithAnim(intent, REQUEST_USER_FEEDBACK_LOGIN);
				}else{
					Intent intent = new Intent(getActivity(),UserFeedbackActivity.class);
					startActivityWithAnim(intent);
				}
			}
		});
		mAboutUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),AboutUsActivity.class);
				startActivityWithAnim(intent);
			}
		});
		mClientPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtil.callPhone(getActivity(),"4000000000");
			}
		});
		mLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogoutInfo();
			}
		});
	}
	@Override
	public void onStart() {
		super.onStart();
		// Pairs with the unregister in onStop, so the receiver only reacts while the fragment is
		// started.
		IntentFilter filter = new IntentFilter(ACTION);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
		
		// Both refreshes run on every start, so login, logout or message changes made on other
		// screens while this one was stopped are picked up.
		loadUserLoginedLayout();
		updateNewMessageLayout();
	}
	@Override
	public void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
	}
	
	private void checkUpdate(){
		// The progress dialog stays up until Umeng reports back; the listener dismisses it for
		// every status before branching.
		final Dialog dialog = DialogUtil.getProgressDialog(getActivity());
		dialog.show();
		// The listener is registered on UmengUpdateAgent before update() is called, so the result
		// of this check reaches this fragment.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				dialog.dismiss();
				// Statuses other than 0, 1 and 3 only dismiss the dialog and show no message.
				switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(getActivity(), "没有更新", Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(getActivity(), "超时", Toast.LENGTH_SHORT).show();
						break;
			
				}
				
			}
		});
		UmengUpdateAgent.update(getActivity());
	}
	
	private void showLogoutInfo(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// 否 has a null listener, so choosing it just closes the dialog.
		builder.setTitle("提示").setMessage("是否注销该账号?").setNegativeButton("否", null);
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				logout(getActivity());
			}
		});
		builder.create().show();
	}

	public void logout(Context context){
		// The session is ended by posting the stored user id and the push device token to the
		// host's logout endpoint.
		String deviceToken = UserPreferences.getInstance().getDeviceToken(getActivity());
		String url = new StringBuilder(String.valueOf(Constant.host())).append("logout").toString();
		// The TreeMap hands the parameters to RequestUtil.getRequestPostParams sorted by key, so
		// device_token comes before user_id.
		TreeMap<String,String> params = new TreeMap<String,String>();
		params.put("user_id",UserPreferences.getInstance().getUser(getActivity()).userId);
		params.put("device_token", deviceToken);
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.v("注销结果%s",response);
				// A success reply, or a failure reply whose code field is 2001, counts as logged
				// out. Any other reply, including one with no code (optInt gives 0), leaves the
				// session as it is and shows nothing.
				if(ParserJsonUtil.isSuccess(getActivity(), response)){
					logoutSuccess();
				}else{
					int code = response.optInt("code");
					if(2001 == code){
						logoutSuccess();
					}
				}
			}
		};
		// The request goes on the application-wide Volley queue, and Volley runs the listener on
		// the main thread when the reply arrives.
		ZJSONRequest request = new ZJSONRequest(context, url, RequestUtil.getRequestPostParams(url, params), listener);
		CzlApplication.getInstance().requestQueue.add(request);
	}
	private void logoutSuccess(){
		// Push is disabled first, so the logged-out account's push channel is turned off before
		// the stored user is replaced.
		PushAgent.getInstance(getActivity()).disable();
		
		// A new User replaces the stored one and copies over only telephone, passwd and remeberPwd
		// for the next login. Every other field, userId included, falls back to User's defaults.
		User orginalUser = UserPreferences.getInstance().getUser(getActivity());
		User u  = new User();
		u.telephone = orginalUser.telephone;
		u.passwd = orginalUser.passwd;
		u.remeberPwd = orginalUser.remeberPwd;
		UserPreferences.getInstance().setUser(getActivity(), u);
		
		Toast.makeText(getActivity(), "退出成功", Toast.LENGTH_SHORT).show();
		// Redraws the header at once so it switches to the logged-out state without waiting for
		// the next onStart.
		loadUserLoginedLayout();
	}
	
	/**
	 * When isLogined is true, shows the logged-in block and fills in the car type, the formatted
	 * mileage and the current phone number. Otherwise it hides that block and shows the login
	 * prompt texts and the second avatar.
	 */
	private void loadUserLoginedLayout(){
		User user = UserPreferences.getInstance().getUser(getActivity());
		LinearLayout userLoginedLayout = (LinearLayout) getView().findViewById(R.id.userLoginedLayout);
		TextView car = (TextView) getView().findViewById(R.id.car);
		TextView mileage = (TextView) getView().findViewById(R.id.mileage);
		if(UserPreferences.getInstance().isLogined(getActivity())){
			userLoginedLayout.setVisibility(View.VISIBLE);
			mAvatar.setImageResource(R.drawable.user_head_1);
			car.setText(user.carType);
			mileage.setText("当前公里数:" + CommonUtil.mileageFormat(user.curMileage));
			
			TextView cuUser = (TextView) getView().findViewById(R.id.curUser);
			cuUser.setText("当前账号：" + UserPreferences.getInstance().getUser(getActivity()).telephone);
		}else{
			userLoginedLayout.setVisibility(View.GONE);
			car.setText("未登陆");
			mileage.setText("点击头像登陆");
			mAvatar.setImageResource(R.drawable.user_head_2);
		}
	}
	private void updateNewMessageLayout(){
		ImageView newMsg = (ImageView) getView().findViewById(R.id.newMessage);
		if(UserPreferences.getInstance().isPersonalNewMessage(getActivity())){
			newMsg.setVisibility(View.VISIBLE); 
		}else{
			newMsg.setVisibility(View.GONE); 
		}
	}
	/**
	 * The intent's contents are ignored: any ACTION broadcast just makes the fragment re-read the
	 * stored flag.
	 */
	private class UpdateNewMessageReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			updateNewMessageLayout();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return goes on to feedback; if login is cancelled, the user stays on
		// this screen.
		if(Activity.RESULT_OK == resultCode){
			switch (requestCode) {
			case REQUEST_USER_FEEDBACK_LOGIN:
				Intent intent = new Intent(getActivity(),UserFeedbackActivity.class);
				startActivityWithAnim(intent);
				break;
			}
		}
	}
}
