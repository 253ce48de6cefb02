package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.palmtrends.app.ShareApplication;

/**
 * The app's settings (SharedPreferences "perf"). Getters convert between stored types, so a value
 * stored as int can be read as long or text.
 */
public class PerfHelper {
	public static final String P_PHONE_W = "p_phone_w";
	public static final String P_PHONE_H = "p_phone_h";

	static SharedPreferences prefs() {
		return ShareApplication.share.getSharedPreferences("perf", Context.MODE_PRIVATE);
	}

	static Object raw(String key) {
		return prefs().getAll().get(key);
	}

	/** The text stored under key, "" when unset. */
	public static String getStringData(String key) {
		Object v = raw(key);
		return v == null ? "" : String.valueOf(v);
	}

	public static boolean getBooleanData(String key) {
		Object v = raw(key);
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		return v != null && "true".equalsIgnoreCase(String.valueOf(v));
	}

	public static int getIntData(String key) {
		return (int) getLongData(key);
	}

	public static long getLongData(String key) {
		Object v = raw(key);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		if (v != null) {
			try {
				return Long.parseLong(String.valueOf(v).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public static void setInfo(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public static void setInfo(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public static void setInfo(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public static void setInfo(String key, long value) {
		prefs().edit().putLong(key, value).commit();
	}
}
