// Stand-in for the QQ sign-in SDK's QQToken: the session (access token, open id, expiry) of one sign-in.
package com.tencent.connect.auth;

import android.text.TextUtils;

public class QQToken {

	private String mAccessToken;
	private String mOpenId;
	/** Moment the token stops being valid, in ms since 1970; 0 = no token. */
	private long mExpireTime;

	/**
	 * expiresIn is the token's lifetime in seconds, counted from now. A lifetime that is not a
	 * number leaves the session invalid.
	 */
	public synchronized void setAccessToken(String token, String expiresIn) {
		mAccessToken = token;
		long seconds;
		try {
			seconds = Long.parseLong(expiresIn.trim());
		} catch (Exception e) {
			seconds = -1;
		}
		mExpireTime = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0;
	}

	public synchronized void setOpenId(String openId) {
		mOpenId = openId;
	}

	/** Token and open id set, and the expiry not passed. */
	public synchronized boolean isSessionValid() {
		return !TextUtils.isEmpty(mAccessToken) && !TextUtils.isEmpty(mOpenId)
				&& System.currentTimeMillis() < mExpireTime;
	}
}
