// Stand-in for the Sina Weibo sign-in wrapper: reads the result of a sign-in screen (extras access_token, uid,
// expires_in, name) into the app's preferences (SINA_ACCESS_TOKEN, SINA_UID, SINA_EXPIRES_TIME, SINA_USER_NAME).
package sina_weibo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.utils.PerfHelper;

public class SinaWeiboUtil {

	private static SinaWeiboUtil sInstance;

	private SinaWeiboUtil() {
	}

	public static synchronized SinaWeiboUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SinaWeiboUtil();
		}
		return sInstance;
	}

	/**
	 * Stores each value that the result carries. SINA_EXPIRES_TIME is an int: the moment the
	 * token ends, in seconds since 1970 (expires_in is the lifetime in seconds).
	 */
	public void authCallBack(int requestCode, int resultCode, Intent data) {
		Bundle extras = data == null ? null : data.getExtras();
		if (extras == null) {
			return;
		}
		String token = text(extras, "access_token");
		if (token != null) {
			PerfHelper.setInfo("SINA_ACCESS_TOKEN", token);
		}
		String uid = text(extras, "uid");
		if (uid != null) {
			PerfHelper.setInfo("SINA_UID", uid);
		}
		String expiresIn = text(extras, "expires_in");
		if (expiresIn != null) {
			try {
				long end = System.currentTimeMillis() / 1000L + Long.parseLong(expiresIn.trim());
				PerfHelper.setInfo("SINA_EXPIRES_TIME", (int) Math.min(end, Integer.MAX_VALUE));
			} catch (NumberFormatException e) {
			}
		}
		String name = text(extras, "name");
		if (name != null) {
			PerfHelper.setInfo("SINA_USER_NAME", name);
		}
	}

	/** The extra as text whatever its type (a String or a number), or null. */
	private static String text(Bundle extras, String key) {
		Object value = extras.get(key);
		return value == null ? null : String.valueOf(value);
	}
}
