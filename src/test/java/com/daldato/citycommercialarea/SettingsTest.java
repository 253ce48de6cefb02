/*
 * Checks the settings screen with click, start and text from AccountTest. The first two tests
 * cover the cache-size label and its confirm dialog, the rows that start other screens, the rows
 * refused without an account, and logout. The middle two bind both share accounts through the
 * sign-in WebView and unbind them again. The last covers the share, feedback and version screens.
 * Each test first seeds preferences, database rows or a cache file, then clicks and reads labels,
 * toasts and the next started intent.
 */
package com.daldato.citycommercialarea;

import static com.daldato.citycommercialarea.AccountTest.click;
import static com.daldato.citycommercialarea.AccountTest.start;
import static com.daldato.citycommercialarea.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.example.qr_codescan.MipcaActivityCapture;
import com.palmtrends.dao.DBHelper;
import com.palmtrends.dao.MySSLSocketFactory;
import com.utils.FileUtils;
import com.utils.PerfHelper;
import com.zalbetix.entity.CityLifeApplication;
import com.zalbetix.part_activiy.FavActivity;
import com.zalbetix.part_activiy.HuojiangListActivity;
import com.zalbetix.part_activiy.YaoJiangListActivity;
import com.zalbetix.part_activiy.YaoYiYaoActivity;
import com.zalbetix.setting.FeedBack;
import com.zalbetix.setting.ST_ShareManager;
import com.zalbetix.setting.Version;
import com.zalbetix.ui.SettingActivty;
import com.zalbetix.ui.ShareActivity;
import com.zalbetix.ui.WeiboBangdingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sina_weibo.Util;

/** The settings screen, the share accounts and the plain screens. */
public class SettingsTest extends AppTest {

	/**
	 * Writes 1536 zero bytes into a subfolder of FileUtils.sdPath, so the size label reads 1536 /
	 * 1024 = 1.5kb and clearing has to reach nested files.
	 */
	static File cacheFile() throws Exception {
		File f = new File(FileUtils.sdPath, "sub/a.img");
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[1536]);
		out.close();
		return f;
	}

	/**
	 * Each call checks the intent started by its own click against the expected screen class.
	 */
	static void opens(Activity a, int row, Class<?> screen) {
		click(a, row);
		assertEquals(screen.getName(), nextStarted());
	}

	/**
	 * Opens the clear-cache confirmation, checks its message and presses the given button:
	 * positive clears, negative keeps.
	 */
	static void clearCache(Activity s, int button) {
		click(s, R.id.setting_clear);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否清除缓存？", Shadows.shadowOf(d).getMessage().toString());
		d.getButton(button).performClick();
	}

	@Test
	public void settingsShowCacheAndLoginAndOpenEachRow() throws Exception {
		File f = cacheFile();
		// A database row that clearing must also remove; the listinfo count is checked at the end.
		DBHelper.getDBHelper().insert("k1", "{}", "t");
		loggedIn("1001");
		PerfHelper.setInfo("p_share_name_setting", "小明");
		// A non-null favourites list, which logout must set back to null.
		CityLifeApplication.fav_list_id = new ArrayList<String>(Arrays.asList("101"));
		Activity s = start(SettingActivty.class, new Intent());
		assertEquals("1.5kb", text(s, R.id.st_clear_size));
		assertEquals("注销", text(s, R.id.setting_user_send));
		assertEquals("小明", text(s, R.id.setting_user_name));
		opens(s, R.id.setting_wpde_jianghao, YaoJiangListActivity.class);
		opens(s, R.id.setting_huojiang_msg, HuojiangListActivity.class);
		opens(s, R.id.setting_fav, FavActivity.class);
		opens(s, R.id.setting_geren, YaoYiYaoActivity.class);
		opens(s, R.id.setting_share, ST_ShareManager.class);
		opens(s, R.id.setting_feedback, FeedBack.class);
		opens(s, R.id.setting_erweima, MipcaActivityCapture.class);
		opens(s, R.id.setting_about, Version.class);
		click(s, R.id.setting_zhuce_btn); // logout
		assertEquals("注销登录成功", ShadowToast.getTextOfLatestToast());
		assertFalse(PerfHelper.getBooleanData("p_user_login"));
		assertEquals("", PerfHelper.getStringData("p_user_setting") + PerfHelper.getStringData("p_share_name_setting"));
		assertNull(CityLifeApplication.fav_list_id);
		assertEquals("登录", text(s, R.id.setting_user_send));
		// Once logged out, the same two views start the login screen and the SMS registration
		// screen instead.
		opens(s, R.id.setting_user_send, com.zalbetix.part_activiy.Login_dailog_Activity.class);
		opens(s, R.id.setting_zhuce_btn, com.zalbetix.part_activiy.UserSMS.class);
		clearCache(s, DialogInterface.BUTTON_POSITIVE);
		// The label changes only after clearing has finished, so it is polled until it reads 0kb.
		waitUntil(() -> text(s, R.id.st_clear_size).equals("0kb"));
		assertFalse(f.exists());
		assertEquals(0, DBHelper.getDBHelper().counts("listinfo", ""));
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(s.isFinishing());
	}

	@Test
	public void settingsRefuseGatedRowsAndAKeptCache() throws Exception {
		File f = cacheFile();
		Activity s = start(SettingActivty.class, new Intent());
		assertEquals("更多", text(s, R.id.title_title));
		assertEquals("登录", text(s, R.id.setting_user_send));
		click(s, R.id.setting_fav);
		assertEquals("收藏必需登录账号才能查看", ShadowToast.getTextOfLatestToast());
		// Even after this login call, the two prize rows refuse with a toast and start no screen.
		loggedIn("游客");
		click(s, R.id.setting_wpde_jianghao);
		assertEquals("我的奖号必需登录账号才能查看", ShadowToast.getTextOfLatestToast());
		click(s, R.id.setting_huojiang_msg);
		assertEquals("获奖信息必需登录账号才能查看", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		// Cancelling leaves both the file and the 1.5kb label as they were.
		clearCache(s, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(f.exists());
		assertEquals("1.5kb", text(s, R.id.st_clear_size));
	}

	/** The sign-in page the WebView was sent to, fetched, and its authorize link followed. */
	static void signIn(Intent bind) throws Exception {
		Activity w = start(WeiboBangdingActivity.class, bind);
		WebView web = (WebView) w.findViewById(R.id.weibo_webview);
		// Fetches the page the WebView last loaded through MySSLSocketFactory.getinfo with no
		// parameters, then takes the first href in it.
		String page = MySSLSocketFactory.getinfo(Shadows.shadowOf(web).getLastLoadedUrl(), new ArrayList<NameValuePair>());
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		assertTrue(m.find());
		// Inside HTML attributes & is written as &amp;, so the link is unescaped first; the
		// WebViewClient must claim it (return true), finish the screen and toast.
		assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1).replace("&amp;", "&")));
		assertTrue(w.isFinishing());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareAccountsBindThroughTheSignInPage() throws Exception {
		ActivityController<ST_ShareManager> c = Robolectric.buildActivity(ST_ShareManager.class).setup();
		ViewGroup rows = (ViewGroup) c.get().findViewById(R.id.manager_content);
		assertEquals(Arrays.asList("新浪微博", "绑定/解绑", "腾讯微博", "绑定/解绑"), texts(rows));
		// Rows 0 and 1 are the two providers; each button starts the binding screen with sname
		// sina or qq, and signIn completes that binding.
		for (int i = 0; i < 2; i++) {
			rows.getChildAt(i).findViewById(R.id.manager_btn).performClick();
			Intent bind = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(WeiboBangdingActivity.class.getName(), bind.getComponent().getClassName());
			assertEquals(i == 0 ? "sina" : "qq", bind.getStringExtra("sname"));
			signIn(bind);
		}
		// After a pause and resume there are still two rows, and each now shows the bound user's
		// name as its second text.
		c.pause().resume();
		assertEquals(2, rows.getChildCount());
		assertTrue(texts(rows.getChildAt(0)).get(1).startsWith("微博用户"));
		assertTrue(texts(rows.getChildAt(1)).get(1).startsWith("QQ用户"));
	}

	@Test
	public void boundAccountsUnbind() {
		PerfHelper.setInfo("SINA_ACCESS_TOKEN", "s1");
		PerfHelper.setInfo("SINA_USER_NAME", "新浪甲");
		// The qq token is kept through Util's share persistence rather than PerfHelper, so it is
		// seeded and checked there.
		Util.saveSharePersistent(RuntimeEnvironment.getApplication(), "ACCESS_TOKEN", "q1");
		PerfHelper.setInfo("TX_NAME", "腾讯乙");
		Activity m = start(ST_ShareManager.class, new Intent());
		ViewGroup rows = (ViewGroup) m.findViewById(R.id.manager_content);
		assertEquals(Arrays.asList("新浪微博", "新浪甲", "绑定/解绑", "腾讯微博", "腾讯乙", "绑定/解绑"), texts(rows));
		// On a bound row the button unbinds at once instead of opening sign-in, which the null
		// next-started intent at the end confirms.
		rows.getChildAt(0).findViewById(R.id.manager_btn).performClick();
		assertEquals("", PerfHelper.getStringData("SINA_ACCESS_TOKEN") + PerfHelper.getStringData("SINA_USER_NAME"));
		rows.getChildAt(1).findViewById(R.id.manager_btn).performClick();
		assertEquals("", Util.getSharePersistent(m, "ACCESS_TOKEN"));
		assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("新浪微博", "绑定/解绑", "腾讯微博", "绑定/解绑"), texts(rows));
		assertNull(nextStarted());
	}

	@Test
	public void plainScreensShareFeedbackVersion() {
		Activity share = start(ShareActivity.class, new Intent());
		assertTrue(share.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		Activity fb = start(FeedBack.class, new Intent());
		// An empty feedback is refused with a toast; after typing, the send finishes the screen
		// only once answered, so finishing is polled.
		click(fb, R.id.feedback_send);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		AccountTest.type(fb, R.id.feedback_text, "希望多加几个市场");
		click(fb, R.id.feedback_send);
		waitUntil(fb::isFinishing);
		assertEquals("提交成功，谢谢您的反馈", ShadowToast.getTextOfLatestToast());
		Activity v = start(Version.class, new Intent());
		assertEquals("城市商圈", text(v, R.id.version_name));
		assertEquals("版本 1.0", text(v, R.id.version_code));
	}
}
