/*
 * Shows the details of the version passed in as the "version" extra and, on confirmation,
 * downloads the package into an "apks" folder under the app path and hands it to the installer. A
 * forced version (force == 1) hides cancel, ignores back and outside taps, and shows progress on
 * screen, then ends the process once the installer is launched. An optional version closes this
 * screen at once and reports progress through a notification instead.
 */
package com.car.slave.activity.softupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.car.slave.R;
import com.car.slave.application.SystemFunc;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.util.FileHelper;

import java.io.File;

public class SoftUpdateActivity extends CzlBaseActivity
{
	private Button cancel;

	private Button update;

	private Version version;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Read before the view setup, which depends on it, so the extra must be present.
		version = (Version) this.getIntent().getSerializableExtra("version");
		setContentView(R.layout.activity_soft_update);
		init();
	}

	@Override
	public void initView()
	{
		cancel = (Button) findViewById(R.id.cancel);
		update = (Button) findViewById(R.id.update);
	}

	@Override
	public void initViewData()
	{
		loadUpdateInfo();
		if (version.force == 1)
		{
			cancel.setVisibility(View.GONE);
			setFinishOnTouchOutside(false);
		}
		else
		{
			cancel.setVisibility(View.VISIBLE);
			setFinishOnTouchOutside(true);
		}
	}

	private void loadUpdateInfo()
	{
		TextView versionTv = (TextView) findViewById(R.id.version);
		TextView size = (TextView) findViewById(R.id.size);
		TextView content = (TextView) findViewById(R.id.content);

		versionTv.setText(version.version);
		size.setText(version.size);
		content.setText(version.desc);
	}

	@Override
	public void initViewListener()
	{
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SoftUpdateActivity.this.finish();
			}
		});

		update.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (version.force == 1)
				{
					downloadForceApk();
				}
				else
				{
					// The screen closes before the download starts, yet the callback keeps using
					// this activity as the context for the notification, toast and installer.
					finish();
					Toast.makeText(SoftUpdateActivity.this, "常规更新", Toast.LENGTH_SHORT).show();
					downloadUsualApk();
				}
			}
		});
	}

	private void downloadUsualApk()
	{
		Toast.makeText(SoftUpdateActivity.this, "正在更新,请稍等一会", Toast.LENGTH_LONG).show();
		DownloadFileUtil dfu = new DownloadFileUtil(this, version.url, getDownloadPath(), new UsualDownloadCallback());
		dfu.download();
	}

	private void downloadForceApk()
	{
		findViewById(R.id.updateInfoLayout).setVisibility(View.GONE);
		findViewById(R.id.downloadLayout).setVisibility(View.VISIBLE);

		DownloadFileUtil dfu = new DownloadFileUtil(this, version.url, getDownloadPath(), new ForceDownloadCallback());
		dfu.download();
	}

	private String getDownloadPath()
	{
		// Creates the folder when it is absent, so the downloader can create its file inside it.
		String downloadPath = FileHelper.getAppPath(this) + "/apks";
		File file = new File(downloadPath);
		if (!file.exists())
		{
			file.mkdirs();
		}
		return downloadPath;
	}

	private class ForceDownloadCallback implements DownloadFileUtil.DownloadCallback
	{
		/**
		 * Looked up only in dwonloadBegin. downloading always runs after it because both are
		 * posted in order to the same handler.
		 */
		private ProgressBar progressBar;

		private TextView percent;

		@Override
		public void dwonloadBegin(long maxLen)
		{
			progressBar = ((ProgressBar) findViewById(R.id.update_progress));
			percent = (TextView) findViewById(R.id.percent);
		}

		@Override
		public void downloading(int progress)
		{
			progressBar.setProgress(progress);
			percent.setText(progress + "%");
		}

		@Override
		public void downloadSuccess(File file)
		{
			SystemFunc.installApk(SoftUpdateActivity.this, file);
			System.exit(0);
		}

		@Override
		public void downloadFail()
		{
			// The progress layout stays shown; the downloader's network receiver may restart the
			// download later.
			Toast.makeText(SoftUpdateActivity.this, "更新失败，请检查您的网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	private class UsualDownloadCallback implements DownloadFileUtil.DownloadCallback
	{
		private NotificationManager notificationManager;

		private Notification notification = new Notification();

		private RemoteViews mRemoteViews;

		@Override
		public void dwonloadBegin(long maxLen)
		{
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_progress);
			notification.icon = R.drawable.ic_launcher;
			mRemoteViews.setImageViewResource(R.id.image, R.drawable.ic_launcher);
		}

		@Override
		public void downloading(int progress)
		{
			// Refreshes only at multiples of 9 (0, 9, ..., 99), so the notification is rebuilt at
			// most 12 times. The bar is set to progress + 1, so 99 fills it to 100.
			if (progress % 9 == 0)
			{
				mRemoteViews.setProgressBar(R.id.noti_pd, 100, progress + 1, false);
				mRemoteViews.setTextViewText(R.id.num, progress + "%");
				notification.contentView = mRemoteViews;
				// Id 0 is the one cancelled on success and on failure.
				notificationManager.notify(0, notification);
			}
		}

		@Override
		public void downloadSuccess(File file)
		{
			notificationManager.cancel(0);
			SystemFunc.installApk(SoftUpdateActivity.this, file);
		}

		@Override
		public void downloadFail()
		{
			// the download can fail before dwonloadBegin has set up the notification
			if (notificationManager != null)
			{
				notificationManager.cancel(0);
			}
			Toast.makeText(SoftUpdateActivity.this, "更新失败，请检查您的网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// For a forced update, back is consumed so the screen cannot be dismissed.
		if (keyCode == KeyEvent.KEYCODE_BACK && version.force == 1)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
