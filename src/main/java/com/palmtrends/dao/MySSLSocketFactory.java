/*
 * Sends form POST requests over HttpURLConnection and returns the reply as text. getinfo builds
 * the URL-encoded body from the pairs and percent-encodes non-ASCII characters of the address
 * through encodeNonAscii. It then writes the body with a fixed length, checks the status and reads
 * the whole reply with readAll. Once the connection is opened, the finally block disconnects it in
 * every outcome.
 */
package com.palmtrends.dao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The HTTP access of the app: POSTs form fields and returns the reply body.
 */
public class MySSLSocketFactory {
	/**
	 * Milliseconds, used for both the connect and the read timeout: 20 seconds each.
	 */
	static final int TIMEOUT = 20000;

	/**
	 * POSTs the pairs form-encoded (UTF-8) to url and returns the body as UTF-8 text.
	 * A reply outside 2xx throws IOException.
	 */
	public static String getinfo(String url, List<NameValuePair> pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		if (pairs != null) {
			for (NameValuePair p : pairs) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(p.getName(), "UTF-8"));
				form.append('=');
				// A null value becomes an empty field, for example "name=" with nothing after it.
				form.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
		}
		byte[] body = form.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeNonAscii(url)).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Content-Length comes from the UTF-8 byte count, not the character count, and the
			// body streams without buffering.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			// Only 2xx replies are read; a 404, for example, throws an IOException naming the code
			// and address.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				return new String(readAll(in), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/** The address with its non-ASCII characters percent-encoded as UTF-8, as Android's HTTP stack sends it. */
	static String encodeNonAscii(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Steps by code point so a surrogate pair is encoded as one character.
		for (int i = 0; i < url.length(); i += Character.charCount(url.codePointAt(i))) {
			int cp = url.codePointAt(i);
			// ASCII passes unchanged, including any % already present; é, for example, becomes
			// %C3%A9.
			if (cp < 0x80) {
				sb.append((char) cp);
			} else {
				for (byte b : new String(Character.toChars(cp)).getBytes("UTF-8")) {
					// b & 0xff turns the signed byte into 0..255, so %02X prints two hex digits
					// rather than a negative value.
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			}
		}
		return sb.toString();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// Reads to end of stream, holding the whole body in memory.
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
