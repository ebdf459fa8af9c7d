/*
 * Starts the download as soon as its view is built. onCreateView makes an apks folder under the
 * app path and hands the url argument and that folder to DownloadFileUtil. Its callbacks move the
 * bar and the percent text, then either install the file or show a toast, and close the dialog in
 * both cases.
 */
package com.car.slave.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.car.slave.R;
import com.car.slave.activity.softupdate.DownloadFileUtil;
import com.car.slave.application.SystemFunc;
import com.car.slave.util.FileHelper;

import java.io.File;

/**
 * 强制更新的下载进度框：参数url为安装包地址，下载完成后交给系统安装
 */
public class UpDateApkProgressDialog extends DialogFragment {
	private ProgressBar progressBar;
	private TextView percent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 强制更新，下载中不能关闭
		setCancelable(false);
		View view = inflater.inflate(R.layout.notification_progress, container, false);
		progressBar = (ProgressBar) view.findViewById(R.id.noti_pd);
		percent = (TextView) view.findViewById(R.id.num);

		File path = new File(FileHelper.getAppPath(getActivity()), "apks");
		if (!path.exists()) {
			path.mkdirs();
		}
		// The arguments must carry a url string; getArguments is dereferenced directly here.
		new DownloadFileUtil(getActivity(), getArguments().getString("url"),
				path.getAbsolutePath(), new DownloadFileUtil.DownloadCallback() {
					@Override
					public void dwonloadBegin(long maxLen) {
					}

					@Override
					public void downloading(int progress) {
						progressBar.setProgress(progress);
						percent.setText(progress + "%");
					}

					@Override
					public void downloadSuccess(File file) {
						// Callbacks can arrive after the dialog is gone, when getActivity returns
						// null; dismissAllowingStateLoss avoids an exception once the activity has
						// saved its state.
						if (getActivity() != null) {
							SystemFunc.installApk(getActivity(), file);
							dismissAllowingStateLoss();
						}
					}

					@Override
					public void downloadFail() {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "更新失败，请检查您的网络设置", Toast.LENGTH_SHORT).show();
							dismissAllowingStateLoss();
						}
					}
				}).download();
		return view;
	}
}
