// Stand-in for the QQ sign-in SDK's base tracer (extended by com.tencent.open.a.e): a level mask, an on/off switch and
// a line formatter; a line that passes both goes to the subclass's a(prio, thread, time, tag, msg, err).
package com.tencent.open.a;

public abstract class i {

	private final int mLevel;
	private final boolean mEnabled;
	private final f mFormatter;

	public i(int level, boolean enabled, f formatter) {
		mLevel = level;
		mEnabled = enabled;
		mFormatter = formatter == null ? f.a : formatter;
	}

	/** Traces one line; prio is one of the level bits of d. */
	public void a(int prio, String tag, String msg, Throwable tr) {
		if (mEnabled && (mLevel & prio) != 0) {
			a(prio, Thread.currentThread(), System.currentTimeMillis(), tag, msg, tr);
		}
	}

	protected abstract void a(int prio, Thread t, long ts, String tag, String msg, Throwable err);

	protected f e() {
		return mFormatter;
	}
}
