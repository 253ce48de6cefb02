package com.palmtrends.loadimage;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.zalbetix.wxpay.MD5;

import java.io.File;

/**
 * The two image caches: bitmaps in memory (LRU by size) and downloaded files in a folder.
 */
public class ImageCache {
	private final LruCache<String, Bitmap> memory;
	private final File dir;

	public ImageCache(File dir) {
		this.dir = dir;
		int max = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L * 1024 * 1024);
		memory = new LruCache<String, Bitmap>(max) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getRowBytes() * value.getHeight());
			}
		};
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return memory.get(url);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			memory.put(url, bitmap);
		}
	}

	/** The file that holds (or will hold) the image of url. */
	public File getDiskFile(String url) {
		dir.mkdirs();
		return new File(dir, MD5.md5(url));
	}

	/** Empties the memory cache and deletes the cached files. */
	public void clearCaches() {
		memory.evictAll();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					f.delete();
				}
			}
		}
	}
}
