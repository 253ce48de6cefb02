// Stand-in for the Weibo sign-in wrapper's persistent values (e.g. the tencent weibo ACCESS_TOKEN): kept in one
// SharedPreferences file of the app.
package sina_weibo;

import android.content.Context;
import android.content.SharedPreferences;

public class Util {

	private static final String PREFS_NAME = "weibo_share_persistent";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The stored value, "" when unset. */
	public static String getSharePersistent(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void clearSharePersistent(Context context) {
		prefs(context).edit().clear().commit();
	}
}
