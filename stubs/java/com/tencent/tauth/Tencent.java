// Stand-in for the QQ sign-in SDK's Tencent entry class: a sign-in service that answers "not signed in" (onCancel)
// unless a test has set a reply with setSignInReply; then login and handleResultData deliver that reply.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {

	private static JSONObject sLoginReply;
	private static JSONObject sProfileReply;

	private final QQToken mToken = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Test hook: the answer of the next sign-ins. login is the sign-in answer (access_token,
	 * expires_in, openid), profile the answer of UserInfo.getUserInfo. A null login means "not
	 * signed in".
	 */
	public static synchronized void setSignInReply(JSONObject login, JSONObject profile) {
		sLoginReply = login;
		sProfileReply = profile;
	}

	/** The profile answer set by setSignInReply, or null. Read by UserInfo. */
	public static synchronized JSONObject getSignInProfile() {
		return sProfileReply;
	}

	private static synchronized JSONObject getSignInLogin() {
		return sLoginReply;
	}

	/**
	 * Signs in: with a stored reply the session of this instance is set from it and
	 * listener.onComplete gets the reply, else listener.onCancel.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		JSONObject reply = getSignInLogin();
		if (reply != null && reply.has("access_token") && reply.has("openid")) {
			setAccessToken(reply.optString("access_token"), reply.optString("expires_in"));
			setOpenId(reply.optString("openid"));
		}
		deliver(reply, listener);
		return 0;
	}

	/** The answer of a sign-in screen's result: the same stored reply as login. */
	public static boolean handleResultData(Intent data, IUiListener listener) {
		if (listener == null) {
			return false;
		}
		deliver(getSignInLogin(), listener);
		return true;
	}

	private static void deliver(JSONObject reply, IUiListener listener) {
		if (listener == null) {
			return;
		}
		if (reply == null) {
			listener.onCancel();
		} else {
			listener.onComplete(reply);
		}
	}

	public void setAccessToken(String token, String expiresIn) {
		mToken.setAccessToken(token, expiresIn);
	}

	public void setOpenId(String openId) {
		mToken.setOpenId(openId);
	}

	public boolean isSessionValid() {
		return mToken.isSessionValid();
	}

	public QQToken getQQToken() {
		return mToken;
	}
}
