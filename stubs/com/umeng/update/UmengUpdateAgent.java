package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Umeng update SDK. No update server: a check reports {@link #status}
 * (0 a newer version {@link #version}, 1 none, 2 no wifi, 3 time out) on the main looper.
 */
public class UmengUpdateAgent {
	public static volatile int status = Integer.getInteger("car.update.status", 1);
	public static volatile String version = System.getProperty("car.update.version", "9.9.9");

	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void update(Context context) {
		check();
	}

	public static void forceUpdate(Context context) {
		check();
	}

	private static void check() {
		final UmengUpdateListener l = listener;
		final int s = status;
		final UpdateResponse response = new UpdateResponse();
		if (s == 0) {
			response.version = version;
			response.updateLog = "";
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onUpdateReturned(s, s == 0 ? response : null);
				}
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		if (response == null) {
			return;
		}
		new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog).setPositiveButton("确定", null).show();
	}
}
