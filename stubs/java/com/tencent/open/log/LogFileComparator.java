// Stand-in for the QQ sign-in SDK's log file order (used by com.tencent.open.log.FileTracerConfig): files by their
// number, oldest (lowest) first.
package com.tencent.open.log;

import java.io.File;
import java.util.Comparator;

public class LogFileComparator implements Comparator<File> {

	/** The number is read by FileTracerConfig.parseIndex, the same for every config. */
	public LogFileComparator(FileTracerConfig config) {
	}

	@Override
	public int compare(File lhs, File rhs) {
		int diff = Integer.compare(FileTracerConfig.parseIndex(lhs), FileTracerConfig.parseIndex(rhs));
		return diff != 0 ? diff : lhs.getName().compareTo(rhs.getName());
	}
}
