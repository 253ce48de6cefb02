/*
 * Drives the login, QQ sign-in, password recovery and registration screens end to end against the
 * CityLifeServer started by AppTest. Helpers start an activity, type into fields, click and wait
 * for toasts. Each flow is checked by the preferences it leaves (p_user_login, p_user_setting,
 * profile fields) or by the intent it starts. The recovery test changes the seed account's
 * password and sets it back to 123456 in a finally block, so other tests can still log in with it.
 */
package com.daldato.citycommercialarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.palmtrends.dao.MySSLSocketFactory;
import com.tencent.tauth.Tencent;
import com.utils.PerfHelper;
import com.zalbetix.entity.CityLifeApplication;
import com.zalbetix.part_activiy.GetUserSMS;
import com.zalbetix.part_activiy.GetUserSMSqueren;
import com.zalbetix.part_activiy.Login_dailog_Activity;
import com.zalbetix.part_activiy.UserSMS;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Login by password and QQ, password recovery and registration by SMS code. */
public class AccountTest extends AppTest {

	/**
	 * setup() takes the activity through create, start and resume, so its views exist for the
	 * helpers.
	 */
	static Activity start(Class<? extends Activity> cls, Intent i) {
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void toastIs(String text) {
		// Polls instead of asserting at once, because these toasts follow a background request.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static Activity login(String type, String phone, String pw) {
		// A null login_type gives the plain login; "shangjia" gives the merchant variant, which
		// hides registration and other logins.
		Activity a = start(Login_dailog_Activity.class, new Intent().putExtra("login_type", type));
		type(a, R.id.editt_user_login_userName, phone);
		type(a, R.id.editt_user_login_userPwd, pw);
		click(a, R.id.btn_login_login);
		return a;
	}

	/** Types the phone on the first screen and gets a code for it. */
	static void sendCode(Activity a, String phone) {
		type(a, R.id.editt_user_register_postbox, phone);
		// Earlier toasts are cleared so the wait below cannot match one left by a previous send.
		ShadowToast.reset();
		click(a, R.id.send_sms);
		toastIs("验证码成功，请注意查收");
	}

	/** Types the code and opens the password screen. */
	static Activity next(Activity a, String phone, String code) {
		type(a, R.id.editt_user_register_nickName, code);
		click(a, R.id.btn_user_register_accomplish_register);
		// getNextStartedActivity consumes the intent, so each call sees a newer one.
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GetUserSMSqueren.class.getName(), next.getComponent().getClassName());
		assertEquals(phone, next.getStringExtra("sms"));
		assertTrue(a.isFinishing());
		// The started intent is replayed into a new activity, because the test framework records
		// it without starting it.
		return start(GetUserSMSqueren.class, next);
	}

	static void setPassword(Activity q, String pw) {
		type(q, R.id.editt_user_register_postbox, pw);
		type(q, R.id.editt_user_register_nickName, pw);
		click(q, R.id.btn_user_register_accomplish_register);
		// The screen finishes only after the server accepts the change, so finishing marks
		// success.
		waitUntil(q::isFinishing);
		assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordLoginStoresTheProfileAndLoadsFavourites() {
		// Cleared so the wait below sees this login's favourite ids and not a list left from
		// before.
		CityLifeApplication.fav_list_id = null;
		Activity a = login(null, "13800000000", "123456");
		// (a late answer of an earlier test's GetFavListId may land first: wait for this user's ids)
		waitUntil(() -> a.isFinishing() && Arrays.asList("101", "302").equals(CityLifeApplication.fav_list_id));
		assertTrue(PerfHelper.getBooleanData("p_user_login"));
		assertEquals("1001", PerfHelper.getStringData("p_user_setting"));
		assertEquals("小明", PerfHelper.getStringData("p_share_name_setting"));
		assertEquals("28", PerfHelper.getStringData("p_share_age_setting"));
	}

	@Test
	public void qqLoginSignsInThenLogsInOnTheServer() throws Exception {
		// The first object is the sign-in answer (token, expiry, openid) and the second the
		// profile, whose figureurl_qq_2 becomes the stored picture.
		Tencent.setSignInReply(new JSONObject().put("access_token", "tk1").put("expires_in", "7776000")
				.put("openid", "OPENID-QQ-1"), new JSONObject().put("nickname", "青青")
				.put("figureurl", "http://img.example/q").put("figureurl_qq_2", "http://img.example/q2"));
		Activity a = start(Login_dailog_Activity.class, new Intent());
		click(a, R.id.user_qq_login);
		waitUntil(a::isFinishing);
		assertTrue(PerfHelper.getBooleanData("p_user_login"));
		assertEquals("青青", PerfHelper.getStringData("p_share_name_setting"));
		assertEquals("http://img.example/q2", PerfHelper.getStringData("p_share_user_image_setting"));
		// the account the server made for this openid, not a fixed value
		String id = PerfHelper.getStringData("p_user_setting");
		// Checked only as above the seed account's 1001.
		assertTrue(id, Integer.parseInt(id) > 1001);
	}

	@Test
	public void recoverySetsANewPasswordThatLogsIn() throws Exception {
		try {
			Activity a = start(GetUserSMS.class, new Intent());
			assertEquals("找回密码", text(a, R.id.title_title));
			sendCode(a, "13800000000");
			// Matching 50 to 59 seconds left proves the countdown has started, without depending
			// on exact timing.
			waitUntil(() -> text(a, R.id.send_sms).matches("\\(5\\d\\)秒后再次发送")); // the 60 s countdown
			assertFalse(a.findViewById(R.id.send_sms).isClickable());
			click(a, R.id.btn_user_register_accomplish_register);
			// Asserted at once because a missing code is refused before any request.
			assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast()); // none typed
			// the server checks the code with the new password: a wrong one changes nothing
			Activity q = next(a, "13800000000", server.smsCode("13800000000") + "9");
			type(q, R.id.editt_user_register_postbox, "654321");
			type(q, R.id.editt_user_register_nickName, "654321");
			click(q, R.id.btn_user_register_accomplish_register);
			toastIs("修改失败，请稍后再试");
			assertFalse(q.isFinishing());
			// The password screen is opened directly with the correct code in "codext", skipping
			// the SMS screen.
			setPassword(start(GetUserSMSqueren.class, new Intent().putExtra("sms", "13800000000")
					.putExtra("codext", server.smsCode("13800000000"))), "654321");
			Activity l = login(null, "13800000000", "654321");
			waitUntil(l::isFinishing);
			assertEquals("1001", PerfHelper.getStringData("p_user_setting"));
		} finally { // the seed's password again, with a code of its own
			// Runs even when the test fails: it requests a fresh code, then sets password 123456
			// with it.
			Context app = RuntimeEnvironment.getApplication();
			// The answer to this request is ignored; it only makes the server issue a new code.
			MySSLSocketFactory.getinfo(app.getString(R.string.citylife_getuser_sms_url) + "13800000000", null);
			MySSLSocketFactory.getinfo(app.getString(R.string.citylife_getuserxiugai_sms_url) + "13800000000",
					Arrays.<NameValuePair>asList(new BasicNameValuePair("code", server.smsCode("13800000000")),
							new BasicNameValuePair("passWord", "123456")));
		}
	}

	@Test
	public void registrationMakesAnAccountThatLogsIn() {
		Activity a = start(UserSMS.class, new Intent());
		assertEquals("注册", text(a, R.id.title_title));
		sendCode(a, "13900000000");
		// The code is read from the server, since no SMS is actually received.
		setPassword(next(a, "13900000000", server.smsCode("13900000000")), "112233");
		Activity l = login(null, "13900000000", "112233");
		waitUntil(l::isFinishing);
		assertTrue(PerfHelper.getBooleanData("p_user_login"));
		assertEquals("用户0000", PerfHelper.getStringData("p_share_name_setting"));
	}

	@Test
	public void loginRefusalsLinksAndTheMerchantVariant() {
		// An account of only a space is refused before any request, so the toast is checked
		// without waiting.
		Activity a = login(null, " ", "123456");
		assertEquals("输入账号", ShadowToast.getTextOfLatestToast());
		a = login(null, "13800000000", "wrong");
		toastIs("账号或密码错误");
		assertFalse(PerfHelper.getBooleanData("p_user_login"));
		assertFalse(a.isFinishing());
		Tencent.setSignInReply(null, null); // QQ sign-in cancelled: nothing happens
		click(a, R.id.user_qq_login);
		assertFalse(a.isFinishing());
		click(a, R.id.btn_mimawangji);
		// Each click's target is checked right after it, because nextStarted consumes the intent
		// it returns.
		assertEquals(GetUserSMS.class.getName(), nextStarted());
		click(a, R.id.btn_zhuce);
		assertEquals(UserSMS.class.getName(), nextStarted());
		assertEquals(View.VISIBLE, a.findViewById(R.id.login_view).getVisibility());
		Activity s = start(Login_dailog_Activity.class, new Intent().putExtra("login_type", "shangjia"));
		// The merchant login hides all four of these views.
		for (int id : new int[] { R.id.btn_zhuce, R.id.user_login_other_text, R.id.login_view, R.id.btn_mimawangji }) {
			assertEquals(View.GONE, s.findViewById(id).getVisibility());
		}
	}

	@Test
	public void smsScreensRefuseBadInputAndServerFailures() {
		Activity a = start(GetUserSMS.class, new Intent());
		// An empty phone is refused locally, so the toast is there at once.
		click(a, R.id.send_sms);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.editt_user_register_postbox, "1380000abcd");
		// The next button also checks the phone's format before anything is sent.
		click(a, R.id.btn_user_register_accomplish_register);
		assertEquals("手机号只能为数字", ShadowToast.getTextOfLatestToast());
		type(a, R.id.editt_user_register_postbox, "138"); // not 11 digits: the server refuses (2)
		click(a, R.id.send_sms);
		toastIs("验证码发送失败，请稍后再试");
		// An empty "sms" extra gives the password screen no phone number.
		Activity q = start(GetUserSMSqueren.class, new Intent().putExtra("sms", ""));
		click(q, R.id.btn_user_register_accomplish_register);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(q, R.id.editt_user_register_postbox, "abc");
		click(q, R.id.btn_user_register_accomplish_register);
		assertEquals("密码只能为数字", ShadowToast.getTextOfLatestToast());
		type(q, R.id.editt_user_register_postbox, "123");
		type(q, R.id.editt_user_register_nickName, "124");
		click(q, R.id.btn_user_register_accomplish_register);
		assertEquals("两次密码输入不相同，请重新输入", ShadowToast.getTextOfLatestToast());
		type(q, R.id.editt_user_register_nickName, "123"); // no phone: the server refuses (1)
		click(q, R.id.btn_user_register_accomplish_register);
		toastIs("修改失败，请稍后再试");
		assertFalse(q.isFinishing());
	}
}
