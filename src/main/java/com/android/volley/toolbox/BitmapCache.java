/*
 * Keeps decoded bitmaps in memory for the image loader, keyed by URL, in an LRU cache whose
 * capacity is counted in bytes rather than in entries.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * ImageLoader的内存图片缓存：按字节计算大小的LRU，上限为可用内存的1/8
 */
public class BitmapCache implements ImageLoader.ImageCache {

	private final LruCache<String, Bitmap> mCache;

	public BitmapCache() {
		// The budget is an eighth of the heap ceiling, capped to the int range; for example, a 256
		// MB heap gives 33554432 bytes, which is 32 MB.
		int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Each entry is weighed as row stride times row count, so entries are counted in
				// the same bytes as the budget above.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
