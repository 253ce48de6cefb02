// Stand-in for the QQ sign-in SDK's base tracer (extended by com.tencent.open.log.FileTracer): a level mask, an on/off
// switch and a line formatter; a line that passes both goes to the subclass's doTrace(prio, thread, time, tag, msg,
// err).
package com.tencent.open.log;

public abstract class Tracer {

	private final int mLevel;
	private final boolean mEnabled;
	private final TraceFormat mFormatter;

	public Tracer(int level, boolean enabled, TraceFormat formatter) {
		mLevel = level;
		mEnabled = enabled;
		mFormatter = formatter == null ? TraceFormat.DEFAULT : formatter;
	}

	/** Traces one line; prio is one of the level bits of TraceLevel. */
	public void trace(int prio, String tag, String msg, Throwable tr) {
		if (mEnabled && (mLevel & prio) != 0) {
			doTrace(prio, Thread.currentThread(), System.currentTimeMillis(), tag, msg, tr);
		}
	}

	protected abstract void doTrace(int prio, Thread t, long ts, String tag, String msg, Throwable err);

	protected TraceFormat getTraceFormat() {
		return mFormatter;
	}
}
