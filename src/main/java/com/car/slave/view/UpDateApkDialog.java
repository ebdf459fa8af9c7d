/*
 * Shows an update prompt built from the fragment's arguments (version, description, size, force
 * flag, download URL and host tag) and, if the user asks, downloads the APK on a background thread
 * with progress shown in a notification. The worker thread never touches UI; it only posts message
 * codes to mHandler, which runs on the thread that built the fragment and updates the
 * notification, reports failure or starts installation. Before installing, the downloaded
 * archive's signing certificates are compared with those of the installed app. The tag argument
 * decides whether the host activity is cast to MainActivity or SettingActivity. mActivity is only
 * assigned in onActivityCreated, so every path that reads it runs after that callback.
 */
package com.car.slave.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.car.slave.R;
import com.car.slave.activity.MainActivity;
import com.car.slave.activity.setting.SettingActivity;
import com.car.slave.util.CommonUtil;
import com.car.slave.util.FileHelper;
import com.car.slave.util.TalkingDataUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * initData reads the arguments bundle during onCreateView, so the arguments must be set before the
 * dialog is shown.
 */
public class UpDateApkDialog extends DialogFragment {
	private LinearLayout updateLayout;
	private TextView version, fileLength, upDateContent;
	private String updateVersion, desc, size, apkUrl, tag;
	/**
	 * A value of 1 means a forced update: only the single force button is visible and every key is
	 * consumed. Any other value shows the cancel/update pair.
	 */
	private int force;
	private Button cancelBtn, upDateBtn, forceUpdateBtn;
	// notification通知栏使用的参数
	private RemoteViews mRemoteViews;
	/**
	 * One Notification object is reused for every progress repaint and is always posted under id
	 * 0, the same id that is cancelled on finish or failure.
	 */
	private Notification notification = new Notification();
	/**
	 * Content length from the server. When it is -1 (unknown), progress is never recomputed and
	 * stays at its last value.
	 */
	private long length;
	// 用来显示读取文件进度
	private int progress;
	private Activity mActivity;
	/**
	 * Set by the download thread and read again by installApk to rebuild the downloaded file's
	 * path.
	 */
	private String mSavePath;
	/**
	 * Stays null until updateApk runs, which is why the finish and failure branches check it
	 * before cancelling.
	 */
	private NotificationManager notificationManager;

	/**
	 * Message codes the download thread sends to mHandler: a progress tick, download finished, and
	 * download failed.
	 */
	private static final int DOWNLOAD_APK = 1;
	private static final int DOWNLOAD_INSTALL = 2;
	private static final int DOWNLOAD_FAIL = 3;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD_APK:// 更新通知栏进度条
				// 更新进度,防止过于频繁
				if (progress % 9 == 0) {
					mRemoteViews.setProgressBar(R.id.noti_pd, 100,
							progress + 1, false);
					mRemoteViews.setTextViewText(R.id.num, progress + "%");
					notification.contentView = mRemoteViews;
					notificationManager.notify(0, notification);
				}
				break;
			case DOWNLOAD_INSTALL:// 下载完成，安装apk
				if (notificationManager != null)
					notificationManager.cancel(0);
				// The install runs here on the handler thread, so startActivity is not called from
				// the download thread.
				installApk();
				break;
			case DOWNLOAD_FAIL:
				if (notificationManager != null)
					notificationManager.cancel(0);
				Toast.makeText(mActivity, "更新失败，请检查您的网络设置",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Tapping outside never dismisses the dialog; only the buttons or the host can close it.
		getDialog().setCanceledOnTouchOutside(false);
		View view = inflater.inflate(R.layout.dialog_update_apk, container,
				false);

		// The order matters: arguments go into fields first, views are bound before they are
		// filled, and listeners are attached last.
		initData();
		initView(view);
		initViewData();
		initViewListener();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		mActivity = getActivity();
	}

	private void initData() {
		updateVersion = getArguments().getString("version");
		desc = getArguments().getString("desc");
		size = getArguments().getString("size");
		force = getArguments().getInt("force");
		apkUrl = getArguments().getString("url");
		tag = getArguments().getString("tag");
	}

	private void initView(View v) {
		version = (TextView) v.findViewById(R.id.version);
		fileLength = (TextView) v.findViewById(R.id.file_length);
		upDateContent = (TextView) v.findViewById(R.id.update_content);
		cancelBtn = (Button) v.findViewById(R.id.cancel_btn);
		upDateBtn = (Button) v.findViewById(R.id.update_btn);
		updateLayout = (LinearLayout) v.findViewById(R.id.update_layout);
		forceUpdateBtn = (Button) v.findViewById(R.id.force_update_btn);
	}

	private void initViewData() {
		version.setText(updateVersion);
		fileLength.setText(size);
		upDateContent.setText(desc);
		// The two layouts are mutually exclusive: one is always VISIBLE while the other is GONE.
		if (force == 1) {
			forceUpdateBtn.setVisibility(View.VISIBLE);
			updateLayout.setVisibility(View.GONE);
		} else {
			forceUpdateBtn.setVisibility(View.GONE);
			updateLayout.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("NewApi")
	private void initViewListener() {
		// Returning true consumes every key, including back, while force is 1, so a forced dialog
		// cannot be dismissed this way.
		this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (force == 1) {
					return true;
				}
				return false;
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TalkingDataUtil.clickEvent(mActivity, "c3021");
				// The tag "MAIN" selects MainActivity. Any other tag, including null, is treated
				// as SettingActivity.
				if ("MAIN".equals(tag)) {
					((MainActivity) getActivity()).cancelUpDateApkDialog();
				} else {
					((SettingActivity) getActivity()).cancelUpDateApkDialog();
				}
			}
		});
		upDateBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TalkingDataUtil.clickEvent(mActivity, "c3022");
				if ("MAIN".equals(tag)) {
					((MainActivity) getActivity()).cancelUpDateApkDialog();
				} else {
					((SettingActivity) getActivity()).cancelUpDateApkDialog();
				}
				// The host dismisses the dialog first, and the download then continues in the
				// background with only the notification visible.
				updateApk();
			}
		});
		forceUpdateBtn.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// The forced path does not download here; it hands control to the host's progress
				// dialog instead.
				TalkingDataUtil.clickEvent(mActivity, "c3023");
				if ("MAIN".equals(tag)) {
					((MainActivity) getActivity()).showUpDateApkProgressDialog();
				} else {
					((SettingActivity) getActivity()).showUpDateApkProgressDialog();
				}
			}
		});
	}

	protected void updateApk() {
		// The notification service and the progress RemoteViews are prepared before the thread
		// starts, because the first progress message already uses both.
		notificationManager = (NotificationManager) getActivity().getSystemService(getActivity().NOTIFICATION_SERVICE);
		mRemoteViews = new RemoteViews(getActivity().getPackageName(),
				R.layout.notification_progress);
		notification.icon = R.drawable.ic_launcher;
		mRemoteViews.setImageViewResource(R.id.image, R.drawable.ic_launcher);
		downloadApk();
	}

	/**
	 * 下载apk
	 */
	private void downloadApk() {
		// All network and file I/O runs on a plain worker thread that reports back only through
		// mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// 判断SD卡是否挂载
					String storageState = Environment.getExternalStorageState();
					// If storage is not mounted, the thread ends without sending any message, so
					// neither the install path nor the failure path runs.
					if (storageState.equals(Environment.MEDIA_MOUNTED)) {
						byte[] buf = new byte[1024];
						String sdpath = FileHelper
								.getAppPath(getActivity()) + "/";
						// The file is written as <app path>/download/chezhil, which is the path
						// installApk rebuilds.
						mSavePath = sdpath + "download";
						URL url = new URL(apkUrl);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.connect();
						length = conn.getContentLength();
						InputStream is = conn.getInputStream();
						FileOutputStream fos = null;
						try {
						File file = new File(mSavePath);
						if (!file.exists()) {
							// mkdir creates only the last directory level, so the app path must
							// already exist.
							file.mkdir();
						}
						File apkFile = new File(mSavePath, "chezhil");
						fos = new FileOutputStream(apkFile);
						int count = 0;
						// After each chunk, progress is recomputed and a tick is sent; for
						// example, 512 of 2048 bytes gives 25. A read result of -1 or 0 ends the
						// loop.
						while (true) {
							int numread = is.read(buf);
							count += numread;
							// 计算进度条位置
							if (length > 0)
								progress = (int) (((float) count / length) * 100);
							// 更新进度
							mHandler.sendEmptyMessage(DOWNLOAD_APK);
							if (numread <= 0) {
								// 下载完成通知安装
								mHandler.sendEmptyMessage(DOWNLOAD_INSTALL);
								fos.close();
								is.close();
								break;
							}
							// 写入文件
							fos.write(buf, 0, numread);
						}
						} finally {
							if (fos != null)
								fos.close();
							is.close();
						}
					}
				} catch (MalformedURLException e) {
					// Any URL or I/O error cancels the notification and shows a toast through the
					// failure message.
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
					e.printStackTrace();
				} catch (IOException e) {
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void installApk() {
		File apkfile = new File(mSavePath, "chezhil");
		if (!apkfile.exists()) {
			return;
		}
		// A mismatched or unreadable archive is never handed to the installer.
		if (!hasSameSignature(apkfile)) {
			apkfile.delete();
			mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		if ("MAIN".equals(tag)) {
			((MainActivity) mActivity).startActivity(i);
		} else {
			((SettingActivity) mActivity).startActivity(i);
		}

	}

	/**
	 * Compares the two sets of signing certificates without regard to order. For example, archive
	 * {A} against installed {A} gives true, while {A,B} against {A} gives false. Any missing
	 * package info or empty signature list gives false.
	 */
	private boolean hasSameSignature(File apkFile) {
		PackageManager pm = mActivity.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(
				apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(
					mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (getDialog() != null) {
			Window window = getDialog().getWindow();
			// ColorDrawable(0) is fully transparent, so only the layout's own background shows.
			window.setBackgroundDrawable(new ColorDrawable(0));
			
			// The width comes from CommonUtil.getDimension(300, …), and the height wraps the
			// content.
			window.setLayout(CommonUtil.getDimension(300, getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
		} else {
			// Shown only when the fragment has no dialog window to size.
			Toast.makeText(getActivity(), "当前网络不可用，请检查您的网络设置", Toast.LENGTH_SHORT)
					.show();
		}
	}
}
