// Stand-in for the QQ sign-in SDK's IUiListener: the callback that a sign-in or profile request answers.
package com.tencent.tauth;

public interface IUiListener {

	/** The request succeeded; the answer is a JSONObject. */
	void onComplete(Object response);

	void onError(UiError e);

	/** The user did not sign in. */
	void onCancel();
}
