/*
 * Sends verbose and error messages under one fixed tag while CzlApplication.debug is set; the
 * format variants build their string inside that check, so no formatting happens when debug is
 * off.
 */
package com.car.slave.util;

import android.util.Log;

import com.car.slave.application.CzlApplication;

/**
 * 日志工具：只在CzlApplication.debug打开时输出
 */
public class LogUtil {

	private static final String TAG = "com.car.slave";

	public static void v(String msg) {
		if (CzlApplication.debug) {
			Log.v(TAG, msg);
		}
	}

	public static void v(String format, Object... args) {
		if (CzlApplication.debug) {
			Log.v(TAG, String.format(format, args));
		}
	}

	public static void e(String format, Object... args) {
		if (CzlApplication.debug) {
			Log.e(TAG, String.format(format, args));
		}
	}
}
