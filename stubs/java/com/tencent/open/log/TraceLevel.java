// Stand-in for the QQ sign-in SDK's log level constants (used by com.tencent.open.log.FileTracer): one bit per level,
// so a tracer's level is the set of levels it lets through.
package com.tencent.open.log;

public class TraceLevel {

	public static final int VERBOSE = 1;
	public static final int DEBUG = 2;
	public static final int INFO = 4;
	public static final int WARN = 8;
	public static final int ERROR = 16;
	public static final int ASSERT = 32;

	/** Every level: the default of a log sink. */
	public static final int ALL = VERBOSE | DEBUG | INFO | WARN | ERROR | ASSERT;
}
