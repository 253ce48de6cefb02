// Stand-in for the Sina Weibo client binding wrapper: there is no Weibo client here, so binding answers
// listener.onResult() at once without binding anything (the caller then re-reads what is stored).
package sina_weibo;

import android.app.Activity;

public class BingdingSinaWeibo {

	public BingdingSinaWeibo(Activity activity) {
	}

	public void BingdingSina(WeiboListener listener) {
		if (listener != null) {
			listener.onResult();
		}
	}
}
