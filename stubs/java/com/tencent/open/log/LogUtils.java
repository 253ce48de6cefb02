// Stand-in for the QQ sign-in SDK's small log helpers used by com.tencent.open.log.FileTracerConfig: dateFormat makes a
// date format, deleteFolder deletes a folder with everything in it.
package com.tencent.open.log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class LogUtils {

	private LogUtils() {
	}

	public static SimpleDateFormat dateFormat(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US);
	}

	/** Deletes dir and its content; a link inside is removed, not followed. True when dir is gone. */
	public static boolean deleteFolder(File dir) {
		if (dir == null) {
			return false;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory() && !isLink(child)) {
					deleteFolder(child);
				} else {
					child.delete();
				}
			}
		}
		dir.delete();
		return !dir.exists();
	}

	private static boolean isLink(File file) {
		try {
			File inRealParent = new File(file.getParentFile().getCanonicalFile(), file.getName());
			return !inRealParent.getCanonicalFile().equals(inRealParent);
		} catch (IOException ex) {
			return true;
		}
	}
}
