/*
 * Keeps decoded bitmaps in memory, keyed by URL, for Volley's ImageLoader.
 */
package com.volley.msg;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's image memory cache: an LRU of up to 8 MB of bitmaps.
 */
public class BitmapCache implements ImageLoader.ImageCache {
	private final LruCache<String, Bitmap> mCache;

	public BitmapCache() {
		mCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Each entry is weighed in bytes, so the total stays under the byte budget. For
				// example, 400 bytes per row times 50 rows gives 20000. The minimum is 1.
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight());
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			mCache.put(url, bitmap);
		}
	}
}
