// Stand-in for the Tencent Weibo sign-in wrapper: auth answers init(true) when a token (ACCESS_TOKEN of
// sina_weibo.Util) is stored, else init(false) so the caller opens its own sign-in screen.
package tengxun_weibo;

import android.content.Context;
import android.text.TextUtils;

import sina_weibo.Util;
import sina_weibo.WeiboListener;

public class TencentWeiboUtil {

	private final Context mContext;

	private TencentWeiboUtil(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static TencentWeiboUtil getInstance(Context context) {
		return new TencentWeiboUtil(context);
	}

	public void auth(WeiboListener listener) {
		if (listener != null) {
			listener.init(!TextUtils.isEmpty(Util.getSharePersistent(mContext, "ACCESS_TOKEN")));
		}
	}
}
