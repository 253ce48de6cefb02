// Stand-in for the QQ sign-in SDK's day folder filter (used by com.tencent.open.log.FileTracerConfig): folders whose
// name is a date in the config's folder format.
package com.tencent.open.log;

import java.io.File;
import java.io.FileFilter;

public class DayFolderFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		return file.isDirectory() && FileTracerConfig.parseDayTime(file) != -1L;
	}
}
