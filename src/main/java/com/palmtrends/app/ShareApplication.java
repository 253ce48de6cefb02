/*
 * Sets up process-wide state when the application starts. It publishes itself in share, points
 * FileUtils.sdPath at an images folder in the cache directory, creates the image loader, and
 * stores the screen size and device id through PerfHelper. For each enabled location provider, it
 * records the last known fix at once and then subscribes the shared listener. That listener writes
 * longitude and latitude as strings and sets p_location_yes.
 */
package com.palmtrends.app;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.palmtrends.loadimage.ImageWorker;
import com.utils.FileUtils;
import com.utils.PerfHelper;

import java.io.File;

/**
 * The application: holds the shared instance, the image loader and the screen size; records the
 * device's id (p_app_setting) and, with the location permission, its location (p_location_*).
 */
public class ShareApplication extends Application {
	public static ShareApplication share;
	public static boolean debug;
	public static ImageWorker mImageWorker;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else so that code using share, such as DBHelper.getDBHelper,
		// finds this instance.
		share = this;
		File images = new File(getCacheDir(), "images");
		images.mkdirs();
		// Ends in a slash so file names can be appended directly.
		FileUtils.sdPath = images.getAbsolutePath() + "/";
		mImageWorker = new ImageWorker(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		PerfHelper.setInfo(PerfHelper.P_PHONE_W, dm.widthPixels);
		PerfHelper.setInfo(PerfHelper.P_PHONE_H, dm.heightPixels);
		PerfHelper.setInfo("p_app_setting", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// getProviders(true) lists only enabled providers; a provider with no last fix still
			// gets subscribed.
			for (String provider : lm.getProviders(true)) {
				Location last = lm.getLastKnownLocation(provider);
				if (last != null) {
					location.onLocationChanged(last);
				}
				// Asks for updates at about 60000 ms (one minute) and 50 metres of movement.
				lm.requestLocationUpdates(provider, 60000, 50, location);
			}
		} catch (SecurityException e) {
			// no location permission: the distances stay unknown
		}
	}

	/**
	 * Each fix, from any provider, overwrites the stored values.
	 */
	final LocationListener location = new LocationListener() {
		public void onLocationChanged(Location l) {
			PerfHelper.setInfo("p_location_yes", true);
			PerfHelper.setInfo("p_location_long", String.valueOf(l.getLongitude()));
			PerfHelper.setInfo("p_location_la", String.valueOf(l.getLatitude()));
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};
}
