/*
 * Settings screen that shows the stored nickname and the installed version and routes taps to
 * update checking, feedback, about, a support call and logout. The update check sends a GET to the
 * software/update endpoint through the application's shared Volley queue and keeps the parsed
 * Version in mVersion. When an update is reported it opens UpDateApkDialog, and
 * showUpDateApkProgressDialog can later swap that dialog for a download progress dialog using the
 * same mVersion. Logout asks for confirmation, calls the user/logout endpoint, and on success
 * keeps only the username in the stored user before restarting at GuideActivity in a fresh task.
 */
package com.car.slave.activity;

import com.car.slave.application.CzlApplication;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.model.User;
import com.car.slave.model.Version;
import com.car.slave.util.CommonUtil;
import com.car.slave.application.Constant;
import com.car.slave.util.DialogUtil;
import com.car.slave.util.LogUtil;
import com.car.slave.util.SystemUtil;
import com.car.slave.util.TalkingDataUtil;
import com.car.slave.util.UserPreferences;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.view.UpDateApkDialog;
import com.car.slave.view.UpDateApkProgressDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.TreeMap;

import org.json.JSONObject;

public class SettingActivity extends AbstractActivity{
	
	private ImageView mBack;
	private LinearLayout mServicePhone;
	private LinearLayout mSoftUpdte;
	private LinearLayout mFeedback;
	private LinearLayout mAboutUs;
	private LinearLayout mLogout;
	private TextView usName;
	private TextView version;
	/**
	 * Both dialog fields stay null until their show methods first run, which is why the cancel
	 * methods check for null.
	 */
	private UpDateApkDialog dialog;
	private UpDateApkProgressDialog dialogFragment;
	/**
	 * Set by the last successful update check. Both dialog show methods read it, so they need such
	 * a check to have succeeded first.
	 */
	private Version mVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		init();
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initView() {
		mBack=(ImageView) findViewById(R.id.back);
		mSoftUpdte=(LinearLayout) findViewById(R.id.softUpdate);
		mFeedback=(LinearLayout) findViewById(R.id.feedback);
		mAboutUs=(LinearLayout) findViewById(R.id.aboutUs);
		mServicePhone=(LinearLayout) findViewById(R.id.servicePhone);
		mLogout=(LinearLayout) findViewById(R.id.logout);
		usName=(TextView) findViewById(R.id.usName);
		version=(TextView) findViewById(R.id.version);
	}

	@Override
	public void initViewData() {
		User user=UserPreferences.getInstance().getUser(this);
		usName.setText(user.getNickName());
		// The version label keeps its layout text when CommonUtil.getCurrentVersion returns null.
		if(CommonUtil.getCurrentVersion(this)!=null){
			version.setText(CommonUtil.getCurrentVersion(this));
		}
	}

	@Override
	public void initViewListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishActivityWithAnim();
			}
		});
		
		mSoftUpdte.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Analytics events use short codes: c302 for update, c304 for the support call and
				// c305 for logout, with c3051 and c3052 for confirming and declining the logout
				// prompt.
				TalkingDataUtil.clickEvent(SettingActivity.this, "c302");
				getVersionUpDate();
			}
		});
		
		mFeedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SettingActivity.this,UserFeedbackActivity.class);
				startActivityWithAnim(intent);
			}
		});
		
		mAboutUs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SettingActivity.this,AboutUsActivity.class);
				startActivityWithAnim(intent);
			}
		});
		
		mServicePhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TalkingDataUtil.clickEvent(SettingActivity.this, "c304");
				SystemUtil.callPhone(SettingActivity.this, "4000000000");
			}
		});
		
		mLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TalkingDataUtil.clickEvent(SettingActivity.this, "c305");
				showLogoutInfo();
			}
		});
	}
	
	/**
	 * Sends a GET with no parameters and shows a loading message until the response arrives. A
	 * successful response is parsed into mVersion, where status true means an update exists. The
	 * dialog opens for either force value and carries force in its arguments. A null Version or a
	 * false status gives the already-latest toast instead.
	 */
	protected void getVersionUpDate(){
		String url = Constant.host() + "software/update";
		TreeMap<String, String> params = new TreeMap<String, String>();
		showDialogMessage("正在加载", false);
		ZJSONRequest request = new ZJSONRequest(
				RequestUtil.getRequestGetUrl(url, params),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						LogUtil.v("版本%s", json);
						dismissDialogMessage();
						if (ParserJsonUtil.isSuccess(SettingActivity.this, json)) {
							mVersion = Version.parserFromJson(json);
							if (mVersion != null && mVersion.status) {
								if(mVersion.force==1){
									showUpDateApkDialog();
								}else{
									showUpDateApkDialog();
								}
							}else{
								// A Toast duration of 0 is Toast.LENGTH_SHORT.
								Toast.makeText(SettingActivity.this, "已经是最新版本了", 0).show();
							}
						}
					}
				});
		// The request goes on the application-wide Volley queue, which delivers the listener on
		// the main thread, so the callback can touch views and dialogs directly.
		CzlApplication.getInstance().requestQueue.add(request);
	}
	
	/**
	 * Builds a fresh UpDateApkDialog on each call and passes the version fields plus the tag
	 * SETTING as arguments. The reference is kept so cancelUpDateApkDialog can dismiss it.
	 */
	protected void showUpDateApkDialog(){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		dialog = new UpDateApkDialog();
		bundle.putInt("force", mVersion.force);
		bundle.putString("version", mVersion.version);
		bundle.putString("desc", mVersion.desc);
		bundle.putString("size", mVersion.size);
		bundle.putString("url", mVersion.url);
		bundle.putString("tag", "SETTING");
		dialog.setArguments(bundle);
		dialog.show(ft, "UpDateApkDialog");
	}
	
	public void cancelUpDateApkDialog(){
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	
	
	/**
	 * Dismisses the version dialog first so only one update dialog is visible. It then opens the
	 * progress dialog with the download URL from mVersion and the same SETTING tag.
	 */
	public void showUpDateApkProgressDialog(){
		if(dialog!=null){
			dialog.dismiss();
		}	
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("url", mVersion.url);
		bundle.putString("tag", "SETTING");
		dialogFragment=new UpDateApkProgressDialog();
		dialogFragment.setArguments(bundle);
		dialogFragment.show(ft, "UpDateApkProgressDialog");
	}
	
	public void cancelUpDateApkProgressDialog(){
		if(dialogFragment!=null){
			dialogFragment.dismiss();
		}
	}
	
	@SuppressWarnings("unused")
	private void checkUpdate(){
		final Dialog dialog=DialogUtil.getProgressDialog(this, "正在更新", false);
		dialog.show();
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
					dialog.dismiss();
					switch (updateStatus) {
						case 0: 
							UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
							break;
						case 1:
							Toast.makeText(SettingActivity.this, "已是最新版本", 0).show();
							break;
						case 2:
							Toast.makeText(SettingActivity.this, "没有wifi连接， 只在wifi下更新", 0).show();
							break;
						case 3:
							Toast.makeText(SettingActivity.this, "当前网络不可用，请检查你的网络设置", 0).show();
							break;
					}
				}
			});
			UmengUpdateAgent.forceUpdate(this);
	}
	
	/**
	 * Both buttons record an analytics event. Only the positive one goes on to the logout request,
	 * and the negative one just lets the dialog close.
	 */
	private void showLogoutInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示").setMessage("是否注销该账号?").setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TalkingDataUtil.clickEvent(SettingActivity.this, "c3052");
			}
		});
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				TalkingDataUtil.clickEvent(SettingActivity.this, "c3051");
				logout(SettingActivity.this);
			}
		});
		builder.create().show();
	}
	
	/**
	 * Sends user_id and device_token as GET parameters. Because params is a TreeMap, the keys are
	 * kept sorted, with device_token before user_id. Only a response that ParserJsonUtil accepts
	 * as success leads on to logoutSuccess.
	 */
	public void logout(Context context) {
		String deviceToken = UserPreferences.getInstance().getDeviceToken(this);
		String url = Constant.host() + "user/logout";
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("user_id", UserPreferences.getInstance().getUser(this).userId);
		params.put("device_token",deviceToken);
		showDialogMessage("正在注销", false);
		ZJSONRequest request = new ZJSONRequest(
				RequestUtil.getRequestGetUrl(url, params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						LogUtil.v("注销结果%s", json);
						dismissDialogMessage();
						if (ParserJsonUtil.isSuccess(SettingActivity.this, json)) {
							logoutSuccess();
						}
					}});
		CzlApplication.getInstance().requestQueue.add(request);
	}
	
	/**
	 * Overwrites the stored user with a new User that carries over only the old username, leaving
	 * every other field as a freshly constructed User holds it.
	 */
	private void logoutSuccess() {
		User orginalUser=UserPreferences.getInstance().getUser(this);
		User u=new User();
		u.username=orginalUser.username;
		UserPreferences.getInstance().setUser(this, u);
		Toast.makeText(this, "退出成功", 0).show();
	    Intent intent = new Intent(this, GuideActivity.class);
	    // NEW_TASK combined with CLEAR_TASK removes every existing activity in the task, this one
	    // included, so pressing back from GuideActivity cannot return to settings.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    startActivity(intent);
	}
}
