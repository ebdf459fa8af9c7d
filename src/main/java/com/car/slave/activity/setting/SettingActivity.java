/*
 * Settings screen that shows the app version, cache size and, for a logged-in user, the account,
 * and routes taps to feedback, about, update check, cache clearing and logout. Logout asks for
 * confirmation and then sends a logout request. Only a success response logs out of IM, clears the
 * stored user, unregisters the push client id and restarts MainActivity in a fresh task. The two
 * update-dialog methods work on a fragment tagged "UpDateApkDialog" in this activity's support
 * fragment manager.
 */
package com.car.slave.activity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.activity.AboutUsActivity;
import com.car.slave.activity.MainActivity;
import com.car.slave.activity.softupdate.SoftUpdateUtil;
import com.car.slave.application.SystemFunc;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.im.IMClient;
import com.car.slave.request.PushRequest;
import com.car.slave.request.UserLogoutRequest;
import com.car.slave.util.CommonUtil;
import com.car.slave.util.FileHelper;
import com.car.slave.view.UpDateApkProgressDialog;

import java.io.File;

public class SettingActivity extends CzlBaseActivity
{
	private TextView softUpdate;
	private TextView mFeedBack;
	private TextView aboutUs;
	private TextView mLogout;
	private TextView mClearCache;
	private TextView cacheSize;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		init();
	}

	@Override
	public void initView()
	{
		// initViewData and initViewListener use the fields set here, so this must run before both.
		softUpdate = (TextView) findViewById(R.id.softUpdate);
		mFeedBack = (TextView) findViewById(R.id.feedback);
		aboutUs = (TextView) findViewById(R.id.aboutUs);
		mLogout = (TextView) findViewById(R.id.logout);
		mClearCache = (TextView) findViewById(R.id.clearCache);
		cacheSize = (TextView) findViewById(R.id.cache_size);
	}

	@Override
	public void initViewData()
	{
		TextView version = (TextView) findViewById(R.id.version);
		version.setText(CommonUtil.getCurrentVersion(this));
		
		// The whole app folder is measured once, when the screen is built. Only the clear action
		// below changes the label afterwards.
		long size = FileHelper.getFolderSize(FileHelper.getAppPath(this));
		String cache = FileHelper.FormetFileSize(size);
		cacheSize.setText(cache);
		
		if (UserPreferences.getInstance().isLogined(this))
		{
			TextView account = (TextView) findViewById(R.id.account);
			// Runs only for a logged-in user. The label's parent row is made visible after the
			// text is set, so a logged-out user never sees the row.
			account.setText("当前账户：" + UserPreferences.getInstance().getUser(this).account);
			
			((View)account.getParent()).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initViewListener()
	{
		mFeedBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(SettingActivity.this,
						FeedBackActivity.class);
				startActivityWithAnim(intent);
			}
		});

		aboutUs.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(SettingActivity.this,
						AboutUsActivity.class);
				startActivityWithAnim(intent);
			}
		});
		
		mLogout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showLogoutInfo();
			}
		});
		
		softUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passing true marks a user-started check, which shows a progress dialog and an
				// "up to date" or failure toast that an automatic check leaves out.
				SoftUpdateUtil.check(SettingActivity.this, true);
			}
		});

		((View) mClearCache.getParent()).setOnClickListener(new View.OnClickListener()
		{
			

			@Override
			public void onClick(View v)
			{
				// The listener sits on the label's parent, so the whole row is clickable. Deletion
				// runs on a background thread, while the size label and toast update at once
				// without waiting for it.
				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						File file = FileHelper.getAppPath(SettingActivity.this);
						// The folder is first renamed to its own path with the current millis
						// appended, so the slow recursive delete works on a name no longer at the
						// app path.
						File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
						file.renameTo(to);
						FileHelper.deleteFile(to);
					}
				}).start();
				cacheSize.setText("0KB");
				Toast.makeText(SettingActivity.this, "缓存已清除", Toast.LENGTH_SHORT).show();
				IMClient.shareInstance().syncHistoryMessages(SettingActivity.this);
			}
		});
	}

	/**
	 * 关闭更新提示框(UpDateApkDialog)
	 */
	public void cancelUpDateApkDialog()
	{
		DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("UpDateApkDialog");
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * 关闭更新提示框，显示下载进度框
	 */
	public void showUpDateApkProgressDialog()
	{
		// Returns quietly when no update dialog is showing. Otherwise the download url is copied
		// from that dialog's arguments into the progress dialog, with the tag argument fixed to
		// "SETTING".
		DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("UpDateApkDialog");
		if (dialog == null)
			return;
		dialog.dismiss();
		Bundle bundle = new Bundle();
		bundle.putString("url", dialog.getArguments().getString("url"));
		bundle.putString("tag", "SETTING");
		UpDateApkProgressDialog progressDialog = new UpDateApkProgressDialog();
		progressDialog.setArguments(bundle);
		progressDialog.show(getSupportFragmentManager().beginTransaction(), "UpDateApkProgressDialog");
	}

	protected void showLogoutInfo()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Only the positive button acts; the negative one has no listener and just closes the
		// dialog.
		builder.setTitle("提示").setMessage("是否注销该账号?")
				.setNegativeButton("否", null)
				.setPositiveButton("是", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						logout(SettingActivity.this);
					}
				});
		builder.create().show();
	}
	

	public void logout(Context context)
	{
		String userId = UserPreferences.getInstance().getUser(this).user_id;
		UserLogoutRequest request = new UserLogoutRequest(this,userId);
		
		// No error listener is given, so a failed request leaves the stored user and IM session
		// untouched.
		request.start("正在退出登录", new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				
				IMClient.shareInstance().logout(SettingActivity.this);
				logoutSuccess();
			}
		}, null);
	}

	private void logoutSuccess()
	{
		Toast.makeText(this, "退出成功", Toast.LENGTH_SHORT).show();
		UserPreferences.getInstance().clearUser(this);
		SystemFunc.logoutIM(this);
		logoutUserPush();
		
		Intent intent = new Intent(this,MainActivity.class);
		// NEW_TASK with CLEAR_TASK removes every existing activity, this one included, so back
		// cannot return to a logged-in screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
	
	private void logoutUserPush()
	{
		String cid = UserPreferences.getInstance().getClientId(this);
		// Skipped when no push client id is stored; the response is ignored and no error listener
		// is given.
		if (!TextUtils.isEmpty(cid))
		{
			PushRequest request = new PushRequest(this, "", cid);
			
			request.start(new Response.Listener<String>()
			{

				@Override
				public void onResponse(String response)
				{
				}
			}, null);
		}
	}
}
