// Stand-in for the QQ sign-in SDK's UserInfo: the signed-in user's profile, answered from the reply that a test set
// with Tencent.setSignInReply while the session of the token is valid.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {

	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	/** onComplete(profile JSON) while the session is valid and a profile is set, else onError. */
	public void getUserInfo(IUiListener listener) {
		if (listener == null) {
			return;
		}
		if (mToken == null || !mToken.isSessionValid()) {
			listener.onError(new UiError(-1, "session not valid", null));
			return;
		}
		JSONObject profile = Tencent.getSignInProfile();
		if (profile == null) {
			listener.onError(new UiError(-2, "no profile", null));
		} else {
			listener.onComplete(profile);
		}
	}
}
