package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK: a marker icon (a drawable resource).
 */
public class BitmapDescriptor {
	final int resourceId;
	private boolean recycled;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public void recycle() {
		recycled = true;
	}

	public boolean isRecycled() {
		return recycled;
	}
}
