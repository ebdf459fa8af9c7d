/*
 * Lists which of the two known map apps are installed, and builds a VIEW intent in the chosen
 * app's own URI scheme, pinned with setPackage so only that app handles it.
 */
package com.car.slave.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 调用手机上已安装的地图应用导航（百度地图、高德地图）
 */
public class NavigationUtil {

	/**
	 * toString returns the name so a list adapter can show it; packageName drives both the install
	 * check and setPackage.
	 */
	public static class Navigation {
		public final String name;
		public final String packageName;

		Navigation(String name, String packageName) {
			this.name = name;
			this.packageName = packageName;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public static final Navigation BAIDU = new Navigation("百度地图", "com.baidu.BaiduMap");
	public static final Navigation GAODE = new Navigation("高德地图", "com.autonavi.minimap");

	/**
	 * 已安装的地图应用
	 */
	public static List<Navigation> getNavigationList(Context context) {
		List<Navigation> list = new ArrayList<Navigation>();
		// The order is fixed, so BAIDU comes first when both apps are installed.
		for (Navigation n : new Navigation[] { BAIDU, GAODE }) {
			try {
				context.getPackageManager().getPackageInfo(n.packageName, 0);
				list.add(n);
			} catch (PackageManager.NameNotFoundException e) {
				// 未安装
			}
		}
		return list;
	}

	/**
	 * 驾车导航的Intent
	 * 
	 * @param origin
	 *            起点"纬度,经度"
	 * @param dest
	 *            终点"纬度,经度"
	 * @param destName
	 *            终点名称
	 */
	public static Intent toNavigation(Navigation navigation, String origin, String dest, String destName)
			throws Exception {
		Uri uri;
		// Matched by reference, so only the BAIDU and GAODE instances are accepted.
		if (navigation == BAIDU) {
			uri = Uri.parse("baidumap://map/direction?origin=" + origin + "&destination="
					+ Uri.encode("latlng:" + dest + "|name:" + destName) + "&mode=driving");
		} else if (navigation == GAODE) {
			// The GAODE scheme wants separate fields, so origin 31.2,121.4 gives slat=31.2 and
			// slon=121.4; input without a comma throws.
			String[] from = origin.split(",");
			String[] to = dest.split(",");
			uri = Uri.parse("androidamap://route?sourceApplication=" + Uri.encode("car") + "&slat=" + from[0]
					+ "&slon=" + from[1] + "&sname=" + Uri.encode("我的位置") + "&dlat=" + to[0] + "&dlon=" + to[1]
					+ "&dname=" + Uri.encode(destName) + "&dev=0&t=0");
		} else {
			throw new IllegalArgumentException("unknown navigation " + navigation);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setPackage(navigation.packageName);
		return intent;
	}
}
