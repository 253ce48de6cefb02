// Stand-in for the QQ sign-in SDK's log line formatter (used by com.tencent.open.log.FileTracer): one line per trace
// with time, level letter, thread, tag, message and the stack trace of an error.
package com.tencent.open.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TraceFormat {

	public static final TraceFormat DEFAULT = new TraceFormat();

	private final SimpleDateFormat mTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	/** e.g. "2015-03-01 10:00:00.000 D/[main] tag: msg\n", followed by the stack trace when err is set. */
	public String formatTrace(int prio, Thread t, long ts, String tag, String msg, Throwable err) {
		String time;
		synchronized (mTime) {
			time = mTime.format(new Date(ts));
		}
		StringBuilder sb = new StringBuilder();
		sb.append(time).append(' ').append(letter(prio)).append("/[")
				.append(t == null ? "" : t.getName()).append("] ")
				.append(tag).append(": ").append(msg).append('\n');
		if (err != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			err.printStackTrace(pw);
			pw.flush();
			sb.append(sw.toString());
			if (sb.charAt(sb.length() - 1) != '\n') {
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	private static char letter(int prio) {
		switch (prio) {
		case TraceLevel.VERBOSE:
			return 'V';
		case TraceLevel.DEBUG:
			return 'D';
		case TraceLevel.INFO:
			return 'I';
		case TraceLevel.WARN:
			return 'W';
		case TraceLevel.ERROR:
			return 'E';
		case TraceLevel.ASSERT:
			return 'A';
		default:
			return '-';
		}
	}
}
