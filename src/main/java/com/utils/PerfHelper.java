/*
 * Wraps the private SharedPreferences file "perf" of the ShareApplication.share context. Each
 * getter reads one key with a fixed default, and each setInfo writes one key and commits it at
 * once.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.palmtrends.app.ShareApplication;

/**
 * The app's settings (SharedPreferences "perf").
 */
public class PerfHelper {
	public static final String P_PHONE_W = "p_phone_w";
	public static final String P_PHONE_H = "p_phone_h";

	/**
	 * The preferences are looked up again on every call, so ShareApplication.share must be set
	 * before any getter or setter runs.
	 */
	static SharedPreferences prefs() {
		return ShareApplication.share.getSharedPreferences("perf", Context.MODE_PRIVATE);
	}

	/** The text stored under key, "" when unset. */
	public static String getStringData(String key) {
		return prefs().getString(key, "");
	}

	/**
	 * An unset key reads as false here and as 0 in getIntData.
	 */
	public static boolean getBooleanData(String key) {
		return prefs().getBoolean(key, false);
	}

	public static int getIntData(String key) {
		return prefs().getInt(key, 0);
	}

	public static void setInfo(String key, String value) {
		// commit() writes on the calling thread and returns whether the write succeeded; that
		// result is ignored.
		prefs().edit().putString(key, value).commit();
	}

	public static void setInfo(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public static void setInfo(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}
}
