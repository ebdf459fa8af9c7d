/*
 * Asks the server whether a newer version exists and opens SoftUpdateActivity with it when it
 * should be offered. A manual check shows a progress dialog if a network is available and reports
 * "already latest" or failure by toast. An automatic check stays silent and offers an optional
 * update at most once per calendar day, tracked by the "updateTime" preference.
 */
package com.car.slave.activity.softupdate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.SoftUpdate;
import com.car.slave.request.SoftUpdateRequest;
import com.car.slave.util.CommonUtil;
import com.car.slave.util.DialogUtil;

/**
 * 软件更新逻辑的封装
 */
public class SoftUpdateUtil
{
	private FragmentActivity activity;

	private boolean manual;

	private Dialog dialog;

	public SoftUpdateUtil(FragmentActivity activity, boolean manual)
	{
		super();
		this.activity = activity;
		this.manual = manual;
	}

	public static void check(FragmentActivity activity,boolean manual)
	{
		SoftUpdateUtil su = new SoftUpdateUtil(activity,manual);
		su.requestSoftware();
	}
	
	public void requestSoftware()
	{
		// With no active network the dialog is skipped, but the request is still sent.
		if(manual && checkNetworkState())
		{
			showDialog();
		}
		String user_id = UserPreferences.getInstance().getUser(activity).user_id;
		if (TextUtils.isEmpty(user_id))
		{
			user_id = "";
		}
		SoftUpdateRequest request = new SoftUpdateRequest(activity,user_id);
		request.start(new Response.Listener<SoftUpdate>()
		{
			@Override
			public void onResponse(SoftUpdate update)
			{
				if (dialog != null)
				{
					dialog.dismiss();
				}
				if (update.status)
				{
					// Short-circuiting means isUpdatedTotay runs only for an automatic check of an
					// optional update, so only those checks record the time.
					if (update.software.force == 1
							|| manual
							|| (update.software.force != 1 && !isUpdatedTotay(activity))
							)
					{
						showUpDateApkDialog(update.software);
					}
				}
				else if(manual)
				{
					Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
				}
				
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				if (dialog != null)
				{
					dialog.dismiss();
				}
				if (manual)
				{
					Toast.makeText(activity, "检测更新失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void showDialog()
	{
		dialog = DialogUtil.getProgressDialog(activity, "正在检测更新");
		dialog.show();
	}

	private void showUpDateApkDialog(Version info)
	{
		Intent intent = new Intent(activity,SoftUpdateActivity.class);
		intent.putExtra("version", info);
		activity.startActivity(intent);
	}

	/**
	 * Returns true when the stored time is today; otherwise it stores now and returns false. The
	 * first automatic check of a day finds an older time (or the default 0), saves now and
	 * prompts; a second check that day stays silent.
	 */
	private boolean isUpdatedTotay(Context context)
	{
		long oldTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("updateTime", 0L);
		boolean update = false;
		if (CommonUtil.isToday(oldTime))
		{
			update = true;
		}
		else
		{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putLong("updateTime", System.currentTimeMillis()).commit();
		}
		return update;
	}
	
	private boolean checkNetworkState()
	{
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager.getActiveNetworkInfo() != null)
		{
			flag = manager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}
}
