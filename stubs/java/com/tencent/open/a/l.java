// Stand-in for the QQ sign-in SDK's log file order (used by com.tencent.open.a.g): files by their number, oldest
// (lowest) first.
package com.tencent.open.a;

import java.io.File;
import java.util.Comparator;

public class l implements Comparator<File> {

	/** The number is read by g.f, the same for every config. */
	public l(g config) {
	}

	@Override
	public int compare(File lhs, File rhs) {
		int diff = Integer.compare(g.f(lhs), g.f(rhs));
		return diff != 0 ? diff : lhs.getName().compareTo(rhs.getName());
	}
}
