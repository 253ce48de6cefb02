package com.palmtrends.loadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.daldato.citycommercialarea.R;
import com.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads web images into ImageViews: from memory, else from the file cache, else downloaded on a
 * worker thread; the bitmap is set on the main thread, only if the view still waits for that url.
 */
public class ImageWorker {
	static final int MAX_SIDE = 2048;
	static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "image-loader");
			t.setDaemon(true);
			return t;
		}
	});
	static final Handler MAIN = new Handler(Looper.getMainLooper());

	public ImageCache mImageCache;

	public ImageWorker(Context context) {
		File dir = FileUtils.sdPath != null ? new File(FileUtils.sdPath)
				: new File(context.getCacheDir(), "images");
		mImageCache = new ImageCache(dir);
	}

	/** Shows the image of url in iv (an empty url is ignored). Call on the main thread. */
	public void loadImage(String url, ImageView iv) {
		if (iv == null || url == null || url.trim().length() == 0) {
			return;
		}
		cancelWork(iv);
		Bitmap cached = mImageCache.getBitmapFromMemCache(url);
		if (cached != null) {
			iv.setImageBitmap(cached);
			iv.setTag(R.id.lib_image_url, url);
			return;
		}
		// a recycled view must not keep showing the picture of another url meanwhile
		Object shown = iv.getTag(R.id.lib_image_url);
		if (shown != null && !url.equals(shown)) {
			iv.setImageDrawable(null);
			iv.setTag(R.id.lib_image_url, null);
		}
		Task task = new Task(url, iv);
		iv.setTag(R.id.lib_image_task, task);
		EXECUTOR.execute(task);
	}

	/** Stops waiting for the pending image of iv (its result will not be shown). */
	public static void cancelWork(ImageView iv) {
		if (iv == null) {
			return;
		}
		Object o = iv.getTag(R.id.lib_image_task);
		if (o instanceof Task) {
			((Task) o).cancelled = true;
		}
		iv.setTag(R.id.lib_image_task, null);
	}

	class Task implements Runnable {
		final String url;
		final ImageView view;
		volatile boolean cancelled;

		Task(String url, ImageView view) {
			this.url = url;
			this.view = view;
		}

		public void run() {
			if (cancelled) {
				return;
			}
			Bitmap bitmap = null;
			try {
				File file = mImageCache.getDiskFile(url);
				if (!file.exists() || file.length() == 0) {
					download(url, file);
				}
				if (!cancelled) {
					bitmap = decode(file);
					if (bitmap == null) {
						file.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (bitmap == null) {
				return;
			}
			mImageCache.addBitmapToCache(url, bitmap);
			final Bitmap result = bitmap;
			MAIN.post(new Runnable() {
				public void run() {
					if (!cancelled && view.getTag(R.id.lib_image_task) == Task.this) {
						view.setTag(R.id.lib_image_task, null);
						view.setTag(R.id.lib_image_url, url);
						view.setImageBitmap(result);
					}
				}
			});
		}
	}

	static void download(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		File tmp = new File(file.getPath() + ".part");
		try {
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setInstanceFollowRedirects(true);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!tmp.renameTo(file)) {
				throw new IOException("cannot store " + file);
			}
		} finally {
			tmp.delete();
			conn.disconnect();
		}
	}

	/** Decodes the file, scaled down by powers of two to at most MAX_SIDE pixels a side. */
	static Bitmap decode(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}
}
