// Stand-in for the QQ sign-in SDK's log file filter (used by com.tencent.open.log.FileTracerConfig): the plain files of
// a day folder named <number><extension of the config>.
package com.tencent.open.log;

import java.io.File;
import java.io.FileFilter;

public class LogFileFilter implements FileFilter {

	private final FileTracerConfig mConfig;

	public LogFileFilter(FileTracerConfig config) {
		mConfig = config;
	}

	@Override
	public boolean accept(File file) {
		if (!file.isFile()) {
			return false;
		}
		String name = file.getName();
		String ext = mConfig.getFileExt();
		if (ext == null || !name.endsWith(ext) || name.length() == ext.length()) {
			return false;
		}
		String number = name.substring(0, name.length() - ext.length());
		for (int n = 0; n < number.length(); n++) {
			if (!Character.isDigit(number.charAt(n))) {
				return false;
			}
		}
		// The config numbers its files through parseIndex, so only names it can read count.
		return FileTracerConfig.parseIndex(file) >= 0;
	}
}
