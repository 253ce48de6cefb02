package com.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The image cache folder and file size text.
 */
public class FileUtils {
	/** The image cache folder (ends with "/"); set by ShareApplication. */
	public static String sdPath;

	/** 0 -> "0kb", 1536 -> "1.5kb", 2359296 -> "2.25MB". */
	public static String formatFileSize(int bytes) {
		DecimalFormat df = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
		if (bytes < 1024 * 1024) {
			return df.format(bytes / 1024.0) + "kb";
		}
		if (bytes < 1024 * 1024 * 1024) {
			return df.format(bytes / (1024.0 * 1024.0)) + "MB";
		}
		return df.format(bytes / (1024.0 * 1024.0 * 1024.0)) + "GB";
	}
}
