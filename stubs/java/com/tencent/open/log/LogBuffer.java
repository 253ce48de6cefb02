// Stand-in for the QQ sign-in SDK's log line buffer (used by com.tencent.open.log.FileTracer): collects formatted lines
// and writes them out to a Writer through a char[] in chunks.
package com.tencent.open.log;

import java.io.IOException;
import java.io.Writer;

public class LogBuffer {

	private final StringBuilder mText = new StringBuilder();

	public synchronized void append(String line) {
		mText.append(line);
	}

	/** Buffered length in chars. */
	public synchronized int length() {
		return mText.length();
	}

	/** Writes the buffered text to w through buf and flushes w. A null writer writes nothing. */
	public synchronized void writeAndFlush(Writer w, char[] buf) throws IOException {
		if (w == null) {
			return;
		}
		if (buf == null || buf.length == 0) {
			buf = new char[1024];
		}
		int len = mText.length();
		int pos = 0;
		while (pos < len) {
			int n = Math.min(buf.length, len - pos);
			mText.getChars(pos, pos + n, buf, 0);
			w.write(buf, 0, n);
			pos += n;
		}
		w.flush();
	}

	public synchronized void clear() {
		mText.setLength(0);
	}
}
