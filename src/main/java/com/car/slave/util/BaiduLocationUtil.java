/*
 * Builds a Baidu LocationClient whose listener saves accepted fixes through UserPreferences. This
 * method only builds the client and registers the listener; nothing here starts it.
 */
package com.car.slave.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.car.slave.db.UserPreferences;

/**
 * 百度定位：每次有效定位（GPS 61、网络 161）都存为用户的经纬度
 */
public class BaiduLocationUtil {

	public static LocationClient getLocationClient(Context context) {
		// The long-lived client and listener hold only the application context, not the caller's
		// Activity.
		final Context appContext = context.getApplicationContext();
		LocationClient client = new LocationClient(appContext);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null && (location.getLocType() == 61 || location.getLocType() == 161)) {
					// Stored as {longitude, latitude}, longitude first.
					UserPreferences.getInstance().setLongLatitude(appContext,
							new double[] { location.getLongitude(), location.getLatitude() });
				}
			}
		});
		return client;
	}
}
