// Stand-in for the QQ sign-in SDK's log file filter (used by com.tencent.open.a.g): the plain files of a day folder
// named <number><extension of the config>.
package com.tencent.open.a;

import java.io.File;
import java.io.FileFilter;

public class j implements FileFilter {

	private final g mConfig;

	public j(g config) {
		mConfig = config;
	}

	@Override
	public boolean accept(File file) {
		if (!file.isFile()) {
			return false;
		}
		String name = file.getName();
		String ext = mConfig.i();
		if (ext == null || !name.endsWith(ext) || name.length() == ext.length()) {
			return false;
		}
		String number = name.substring(0, name.length() - ext.length());
		for (int n = 0; n < number.length(); n++) {
			if (!Character.isDigit(number.charAt(n))) {
				return false;
			}
		}
		// g numbers its files through g.f, so only names it can read count.
		return g.f(file) >= 0;
	}
}
