package com.palmtrends.app;

import android.app.Application;
import android.util.DisplayMetrics;

import com.palmtrends.loadimage.ImageWorker;
import com.utils.FileUtils;
import com.utils.PerfHelper;

import java.io.File;

/**
 * The application: holds the shared instance, the image loader and the screen size.
 */
public class ShareApplication extends Application {
	public static ShareApplication share;
	public static boolean debug;
	public static ImageWorker mImageWorker;

	@Override
	public void onCreate() {
		super.onCreate();
		share = this;
		File images = new File(getCacheDir(), "images");
		images.mkdirs();
		FileUtils.sdPath = images.getAbsolutePath() + "/";
		mImageWorker = new ImageWorker(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		PerfHelper.setInfo(PerfHelper.P_PHONE_W, dm.widthPixels);
		PerfHelper.setInfo(PerfHelper.P_PHONE_H, dm.heightPixels);
	}
}
