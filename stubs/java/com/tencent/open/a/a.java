// Stand-in for the QQ sign-in SDK's small helpers used by com.tencent.open.a.g: a.d makes a date format, a.e deletes
// a folder with everything in it.
package com.tencent.open.a;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class a {

	private a() {
	}

	public static final class d {

		private d() {
		}

		public static SimpleDateFormat a(String pattern) {
			return new SimpleDateFormat(pattern, Locale.US);
		}
	}

	public static final class e {

		private e() {
		}

		/** Deletes dir and its content; a link inside is removed, not followed. True when dir is gone. */
		public static boolean a(File dir) {
			if (dir == null) {
				return false;
			}
			File[] children = dir.listFiles();
			if (children != null) {
				for (File child : children) {
					if (child.isDirectory() && !isLink(child)) {
						a(child);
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
}
