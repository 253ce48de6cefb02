// Stand-in for the QQ sign-in SDK's day folder filter (used by com.tencent.open.a.g): folders whose name is a date
// in the config's folder format.
package com.tencent.open.a;

import java.io.File;
import java.io.FileFilter;

public class k implements FileFilter {

	@Override
	public boolean accept(File file) {
		return file.isDirectory() && g.a(file) != -1L;
	}
}
