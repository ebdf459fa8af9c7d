package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK: start-up of the SDK (nothing to load here).
 */
public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
