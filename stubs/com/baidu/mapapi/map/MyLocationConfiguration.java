package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK: how the user's position is shown (FOLLOWING keeps the map
 * centred on it).
 */
public class MyLocationConfiguration {
	public enum LocationMode {
		FOLLOWING
	}

	final LocationMode mode;
	final boolean enableDirection;
	final BitmapDescriptor icon;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor icon) {
		this.mode = mode;
		this.enableDirection = enableDirection;
		this.icon = icon;
	}
}
