// Stand-in for the Weibo sign-in wrapper's listener: a sign-in check answers init(isValid), a binding answers
// onResult(); a caller overrides the one it waits for.
package sina_weibo;

public class WeiboListener {

	public void init(boolean isValid) {
	}

	public void onResult() {
	}
}
