/*
 * Tests the pay screens of WxPayAllActivity against a CityLifeServer started on a free port for
 * each test. The helpers follow the screens in order: pick a terminal through the search screen,
 * bind, log the cashier in, type an amount on the keypad popup, feed the capture screen a camera
 * frame holding a QR code, and open the result screen from the intent it starts. call and merchant
 * send signed requests straight to the server, so a test can start already logged in. The stored
 * orgmsgitem row and the wxuserlogin and wxuserbind flags carry that state into the screens.
 */
package com.daldato.citycommercialarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.qr_codescan.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.palmtrends.dao.DBHelper;
import com.palmtrends.dao.MySSLSocketFactory;
import com.utils.PerfHelper;
import com.zalbetix.bean.orgmsgitem;
import com.zalbetix.wxpay.MD5;
import com.zalbetix.wxpay.Main_WX_Pay_Jieguo_Fragment;
import com.zalbetix.ui.SettingActivty;
import com.zalbetix.wxpay.ShangJiaLiusui_Fragment;
import com.zalbetix.wxpay.ShangJiaZDID_Fragment;
import com.zalbetix.wxpay.WxPayAllActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.CityLifeServer;

/** WeChat pay from WxPayAllActivity type main (bind, cashier login, keypad, scan, pay, result, logout). */
public class WxPayTest extends AppTest {
	/**
	 * The current test's server; the logout test also holds its monitor to hold back an answer.
	 */
	CityLifeServer own;

	/** A stand-in of its own per test: binding changes its terminals. */
	@Before
	public void ownServer() {
		// Port 0 lets the server choose a free port, and http.proxyPort is pointed at it so
		// requests reach this test's server.
		own = CityLifeServer.start(0);
		System.setProperty("http.proxyPort", String.valueOf(own.port()));
	}

	@After
	public void stopServer() {
		own.stop();
	}

	static WxPayAllActivity open(String type) {
		return Robolectric.buildActivity(WxPayAllActivity.class, new Intent().putExtra("type", type)).setup().get();
	}

	/**
	 * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
	 */
	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Polls, since several toasts appear only after a server answer.
	 */
	static void toastIs(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Searches the org's terminals and picks the first listed one. */
	static void pick(WxPayAllActivity main) {
		// The typed org code goes along with the search intent as extra id, and type zhongduan
		// asks for the terminal list.
		type(main, R.id.editt_1, "ORG001");
		main.findViewById(R.id.search_img).performClick();
		Intent search = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals("zhongduan", search.getStringExtra("type"));
		assertEquals("ORG001", search.getStringExtra("id"));
		WxPayAllActivity zd = Robolectric.buildActivity(WxPayAllActivity.class, search).setup().get();
		ShangJiaZDID_Fragment list = (ShangJiaZDID_Fragment) zd.getSupportFragmentManager().findFragmentById(R.id.part_content);
		// The terminal list fills from the server, so it is polled until it has rows; row 0 must
		// be the first terminal and its app key.
		waitUntil(() -> list.mlistAdapter.datas.size() > 0);
		assertEquals(Arrays.asList("收银台一", "AK0001"), texts(list.mlistAdapter.getView(0, null, list.mListview)));
		list.mListview.performItemClick(null, 0, 0);
		ShadowActivity back = Shadows.shadowOf(zd);
		assertTrue(zd.isFinishing());
		assertEquals(101, back.getResultCode());
		// The list screen was built on its own, so its result code 101 and intent are handed to
		// main by hand, which then fills the second field with the app key.
		Shadows.shadowOf(main).receiveResult(search, back.getResultCode(), back.getResultIntent());
		assertEquals("AK0001", text(main, R.id.editt_2));
	}

	static void bind(WxPayAllActivity main) {
		pick(main);
		main.findViewById(R.id.content1_btn1).performClick();
		// Binding answers later; the login panel content2 turning visible marks success.
		waitUntil(() -> shown(main, R.id.content2));
	}

	static void login(WxPayAllActivity main, String pwd) {
		type(main, R.id.content2_edit1, "cashier");
		type(main, R.id.content2_edit2, pwd);
		main.findViewById(R.id.content2_btn1).performClick();
	}

	/** Types the amount on the keypad and starts the scan: the capture screen's intent. */
	static Intent collect(Activity main, String keys) {
		main.findViewById(R.id.content3_edit1).performClick();
		PopupWindow pad = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pad.isShowing());
		for (char c : keys.toCharArray()) {
			// '.' maps to jian_d, '<' to jian_dele, and any other character c to the id named
			// jian_c, so "12.5" presses jian_1, jian_2, jian_d, jian_5.
			int id = c == '.' ? R.id.jian_d : c == '<' ? R.id.jian_dele
					: main.getResources().getIdentifier("jian_" + c, "id", main.getPackageName());
			pad.getContentView().findViewById(id).performClick();
		}
		// btn closes the popup; content3_btn1 then starts the capture screen, whose intent is
		// returned.
		pad.getContentView().findViewById(R.id.btn).performClick();
		assertFalse(pad.isShowing());
		main.findViewById(R.id.content3_btn1).performClick();
		return Shadows.shadowOf(main).getNextStartedActivity();
	}

	/** The camera starts with the surface and gets a frame showing a QR code of text. */
	static void scan(Activity cap, String text) throws Exception {
		ShadowSurfaceView.FakeSurfaceHolder h = Shadows.shadowOf((SurfaceView) cap.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		// A copy of the callback list is walked, so the list may change while the callbacks run.
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(h.getCallbacks())) {
			cb.surfaceCreated(h);
		}
		// The capture screen's private camera field holds the camera opened on surface creation;
		// its preview size sets the frame size.
		Camera cam = ReflectionHelpers.getField(cap, "camera");
		Camera.Size s = cam.getParameters().getPreviewSize();
		// NV21 holds a full-size luma plane followed by half as much interleaved chroma, so a
		// 640x480 preview needs 640 * 480 * 3 / 2 = 460800 bytes.
		byte[] nv21 = new byte[s.width * s.height * 3 / 2];
		Arrays.fill(nv21, (byte) 255);
		// Luma 255 gives a white frame and chroma 128 keeps it grey-free; only the luma plane is
		// drawn on afterwards.
		Arrays.fill(nv21, s.width * s.height, nv21.length, (byte) 128);
		// The code is square with the preview height as its side, so it fits within a frame at
		// least as wide as it is high, drawn from the top-left.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, s.height, s.height,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				if (m.get(x, y)) {
					// A dark module sets luma 0 at column x of row y, with the preview width as
					// the row stride.
					nv21[y * s.width + x] = 0;
				}
			}
		}
		Shadows.shadowOf(cam).invokePreviewCallback(nv21);
	}

	/** Pays with the capture intent and the code; the result screen it opens. */
	static Activity pay(Intent capture, String code) throws Exception {
		MipcaActivityCapture cap = Robolectric.buildActivity(MipcaActivityCapture.class, capture).setup().get();
		scan(cap, code);
		// Decoding and the pay request finish later; the capture screen finishing marks the result
		// intent as started.
		waitUntil(() -> cap.isFinishing());
		Intent result = Shadows.shadowOf(cap).getNextStartedActivity();
		return Robolectric.buildActivity(Main_WX_Pay_Jieguo_Fragment.class, result).setup().get();
	}

	/** A signed pay request straight to the stand-in (set-up only). */
	static JSONObject call(String what, String... kv) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		// kv alternates key and value, so its length has to be even.
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		// The sign covers every other field and is added last; the whole map then goes as JSON in
		// the single form field data.
		map.put("sign", MD5.sign(map));
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("data", new JSONObject(map).toString()));
		return new JSONObject(MySSLSocketFactory.getinfo("http://api.cityapp.example/cityLife/pay/" + what, p));
	}

	/** Terminal AK0002 bound and the cashier logged in, stored as the app stores a login. */
	static String merchant() throws Exception {
		// Binds terminal AK0002 with an empty mac, logs the cashier in and keeps the returned
		// token, so the screens open past binding and login.
		call("bind", "mac", "", "orgcode", "ORG001", "appkey", "AK0002", "appsecret", "AS0002");
		orgmsgitem o = new orgmsgitem();
		o.orgid = "9001";
		o.posid = "P02";
		o.token = call("login", "orgid", "9001", "posid", "P02", "username", "cashier", "pwd", MD5.md5("888888"))
				.getString("token");
		DBHelper.getDBHelper().insertObject(o, "orgmsgitem");
		// Both flags are set with the row, since the main screen reads them when it opens.
		PerfHelper.setInfo("wxuserlogin", true);
		PerfHelper.setInfo("wxuserbind", true);
		return o.token;
	}

	static ShangJiaLiusui_Fragment trades(WxPayAllActivity a) {
		return (ShangJiaLiusui_Fragment) a.getSupportFragmentManager().findFragmentById(R.id.part_content);
	}

	static int icon(ShangJiaLiusui_Fragment list, int row) {
		View v = list.mlistAdapter.getView(row, null, list.mListview);
		// Reads the resource the row icon's background came from, which tells the success and
		// failure icons apart.
		return Shadows.shadowOf(v.findViewById(R.id.listitem_icon).getBackground()).getCreatedFromResId();
	}

	static String day(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Picks a day in the date picker the view opens. */
	static void pickDay(Activity a, int id, int y, int m, int d) {
		// The month is zero-based as in Calendar, so (2025, 0, 2) is 2 January; the dialog closing
		// after OK marks the pick as applied.
		a.findViewById(id).performClick();
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dlg.getDatePicker().updateDate(y, m, d);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> !dlg.isShowing());
	}

	@Test
	public void aNewMerchantBindsLogsInAndIsPaid() throws Exception {
		WxPayAllActivity main = open("main");
		// A fresh start shows the binding panel content1 and no trade-list button.
		assertTrue(shown(main, R.id.content1));
		assertFalse(shown(main, R.id.title_btn_right));
		bind(main);
		login(main, "888888");
		waitUntil(() -> shown(main, R.id.content3));
		assertTrue(PerfHelper.getBooleanData("wxuserlogin"));
		assertEquals("流水查询", text(main, R.id.title_btn_right));
		assertTrue(shown(main, R.id.title_btn_right));
		// The login stored the org's row with pos id P01 for the terminal bound here.
		assertEquals("P01", DBHelper.getDBHelper().select("orgmsgitem", "posid", "orgid=?", new String[] { "9001" }));

		Intent capture = collect(main, "12.5");
		assertEquals(MipcaActivityCapture.class.getName(), capture.getComponent().getClassName());
		assertEquals("12.5", capture.getStringExtra("total"));
		// An auth code starting with 13 is answered as paid, which also matches the trade-list
		// icons further on.
		Activity done = pay(capture, "134567890123456789");
		assertEquals("支付成功", text(done, R.id.content_text_isyes));
		assertEquals("支付金额:12.5", text(done, R.id.listitem_jine));
		assertTrue(text(done, R.id.listitem_des).startsWith("YP"));
		assertTrue(text(done, R.id.listitem_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// The result screen is still open after 6 seconds of main-looper time and has finished by
		// 7.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertFalse(done.isFinishing());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(done.isFinishing());
	}

	@Test
	public void bindingAndLoginRefusals() throws Exception {
		// The id is set before the application's onCreate, so binding sends it as mac; the second
		// bind from device-1 is accepted for that reason.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		RuntimeEnvironment.getApplication().onCreate(); // the app starts on a device with that id
		WxPayAllActivity main = open("main");
		main.findViewById(R.id.content1_btn1).performClick();
		toastIs("账号信息不能为空");
		type(main, R.id.editt_1, "ORG001"); // typed by hand, no terminal picked
		type(main, R.id.editt_2, "AK0001");
		main.findViewById(R.id.content1_btn1).performClick();
		// A terminal typed by hand rather than picked from the list is refused even though both
		// codes exist.
		toastIs("终端信息错误");
		ShadowToast.reset();
		pick(main);
		// After a pick, an org code that does not own the terminal is refused and the binding
		// panel stays.
		type(main, R.id.editt_1, "ORG009");
		main.findViewById(R.id.content1_btn1).performClick();
		toastIs("终端信息错误");
		assertTrue(shown(main, R.id.content1));
		type(main, R.id.editt_1, "ORG001");
		main.findViewById(R.id.content1_btn1).performClick();
		waitUntil(() -> shown(main, R.id.content2));
		// the terminal is this device's now: it binds again, another device is refused
		assertEquals(1, call("bind", "mac", "device-1", "orgcode", "ORG001", "appkey", "AK0001", "appsecret", "AS0001")
				.getInt("code"));
		assertEquals("该终端已被绑定", call("bind", "mac", "device-2", "orgcode", "ORG001", "appkey", "AK0001", "appsecret",
				"AS0001").getString("msg"));
		login(main, "");
		toastIs("账号信息不能为空");
		// An empty password is refused on the device; a wrong one is refused in the server's
		// answer.
		login(main, "123456");
		toastIs("用户名或密码错误");
		assertTrue(shown(main, R.id.content2));

	}

	@Test
	public void theTradeListShowsTheDaysTradesPageByPage() throws Exception {
		String token = merchant();
		// Even i sends an auth code starting 13 and odd i one starting 15, so rows alternate
		// between the success and failure icons.
		for (int i = 1; i <= 22; i++) {
			call("micropay", "orgid", "9001", "token", token, "authcode", (i % 2 == 0 ? "13" : "15") + i, "total", i + ".00");
		}
		WxPayAllActivity a = open("liusui");
		assertEquals("流水查询", text(a, R.id.title_title));
		ShangJiaLiusui_Fragment list = trades(a);
		// The first page holds 20 of the 22 trades; the footer click loads the last 2.
		waitUntil(() -> list.mlistAdapter.datas.size() == 20);
		List<String> row = texts(list.mlistAdapter.getView(0, null, list.mListview));
		assertEquals("收银台二", row.get(0));
		assertTrue(row.get(1).startsWith("YP"));
		// other2 holds the trade time in seconds, shown in local time; other holds the amount and
		// appkey the trade number.
		long at = Long.parseLong(list.mlistAdapter.datas.get(0).other2) * 1000;
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(at), row.get(2));
		// Trade 22 comes first and trade 1 last, so the newest trade heads the list.
		assertEquals("22.00元", row.get(3));
		assertEquals(R.drawable.img_wxpay_yes, icon(list, 0));
		assertEquals(R.drawable.img_wxpay_no, icon(list, 1));
		// A record without a time shows an empty date instead of failing.
		orgmsgitem bare = (orgmsgitem) list.parseJson("{\"code\":1,\"listtraderecord\":[{\"name\":\"收银台二\"}]}").list.get(0);
		assertEquals("", text(list.getListItemview(null, bare, 0), R.id.listitem_date)); // no time given
		ListAdapter all = list.mListview.getAdapter();
		// The footer is the last view of the wrapping adapter, after the data rows; its text loads
		// the next page.
		all.getView(all.getCount() - 1, null, list.mListview).findViewById(R.id.footer_text).performClick();
		waitUntil(() -> list.mlistAdapter.datas.size() == 22);
		Set<String> numbers = new HashSet<String>();
		for (orgmsgitem t : list.mlistAdapter.datas) {
			numbers.add(t.appkey);
		}
		assertEquals(22, numbers.size());
		assertEquals("1.00", list.mlistAdapter.datas.get(21).other);
	}

	@Test
	public void theDatePresetsAndPickersReload() throws Exception {
		call("micropay", "orgid", "9001", "token", merchant(), "authcode", "1301", "total", "5");
		WxPayAllActivity a = open("liusui");
		ShangJiaLiusui_Fragment list = trades(a);
		waitUntil(() -> list.mlistAdapter.datas.size() == 1);
		String today = day(Calendar.getInstance());
		// The range starts and ends today, so the trade made just now is listed.
		assertEquals(today, text(a, R.id.time2_2));
		// a range across a year's start, in the past: no trades
		pickDay(a, R.id.time2_2, 2024, 11, 30);
		pickDay(a, R.id.time2_4, 2025, 0, 2);
		assertEquals("2024-12-30", text(a, R.id.time2_2));
		assertEquals("2025-01-02", text(a, R.id.time2_4));
		// Each confirmed pick reloads the list; the empty view shows when no trade falls in the
		// range.
		waitUntil(() -> list.mNodata.getVisibility() == View.VISIBLE);
		assertTrue(list.mlistAdapter.datas.isEmpty());
		// presets: the same day number 0, 1, 2 and 12 months back (previous year before March), to today
		int[] ids = { R.id.time1, R.id.time2, R.id.time3, R.id.time4 };
		int[] back = { 0, 1, 2, 12 };
		for (int i = 0; i < ids.length; i++) {
			// Cleared so the wait sees the reload that this preset starts, not the earlier row.
			list.mlistAdapter.datas.clear();
			a.findViewById(ids[i]).performClick();
			Calendar c = Calendar.getInstance();
			// A lenient Calendar turns a negative month into the previous year: January (0) minus
			// 2 gives -2, that is November of last year.
			c.set(Calendar.MONTH, c.get(Calendar.MONTH) - back[i]);
			assertEquals(day(c), text(a, R.id.time2_2));
			assertEquals(today, text(a, R.id.time2_4));
			waitUntil(() -> list.mlistAdapter.datas.size() == 1);
		}
	}

	@Test
	public void keypadAmountAndThePayAnswers() throws Exception {
		merchant();
		ActivityController<WxPayAllActivity> c = Robolectric.buildActivity(WxPayAllActivity.class,
				new Intent().putExtra("type", "main")).setup();
		c.recreate(); // a rotation: the panel the screen restores stays, alone
		WxPayAllActivity main = c.get();
		// After recreation part_content holds one panel, not a restored one plus a new one, and it
		// is the amount panel because the merchant is logged in.
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.part_content)).getChildCount());
		assertTrue(shown(main, R.id.content3));
		// The amount field cannot take focus and takes input only from the keypad.
		assertFalse(main.findViewById(R.id.content3_edit1).isFocusable());
		main.findViewById(R.id.content3_btn1).performClick();
		toastIs("金额不能为空");
		assertNull(Shadows.shadowOf(main).getNextStartedActivity());
		// The first '<' finds nothing to delete; after "0123456789." the two deletes remove '.'
		// and 9, leaving 012345678 with its leading zero.
		Intent capture = collect(main, "<0123456789.<<");
		assertEquals("012345678", capture.getStringExtra("total"));
		assertEquals("9001", ((orgmsgitem) capture.getSerializableExtra("item")).orgid);
		// One capture intent is reused for two payments, each with its own capture screen: 14
		// leads to the enter-password answer, 15 to failure.
		assertEquals("请用户在微信输入密码", text(pay(capture, "14999"), R.id.content_text_isyes));
		assertEquals("支付失败", text(pay(capture, "15999"), R.id.content_text_isyes));
	}

	@Test
	public void logoutAndAnExpiredLoginGoBackToBinding() throws Exception {
		merchant();
		WxPayAllActivity main = open("main");
		// Logout goes back to the binding panel, hides the trade-list button and clears both
		// flags.
		main.findViewById(R.id.content3_btn2).performClick();
		assertTrue(shown(main, R.id.content1));
		assertFalse(shown(main, R.id.content3));
		assertFalse(shown(main, R.id.title_btn_right));
		assertFalse(PerfHelper.getBooleanData("wxuserlogin") || PerfHelper.getBooleanData("wxuserbind"));
		// binding and logging in again keeps one row, the org's: not one of a merchant logged in before
		orgmsgitem before = new orgmsgitem();
		// A row from another org, which must be gone once the new login stores its own.
		before.orgid = "9002";
		DBHelper.getDBHelper().insertObject(before, "orgmsgitem");
		bind(main);
		login(main, "888888");
		waitUntil(() -> shown(main, R.id.content3));
		assertEquals(1, DBHelper.getDBHelper().counts("orgmsgitem", ""));
		assertEquals("P01", DBHelper.getDBHelper().select("orgmsgitem", "posid", "orgid=?", new String[] { "9001" }));
		// a stand-in that has forgotten the token
		stopServer();
		ownServer();
		WxPayAllActivity later = open("main");
		toastIs("登录已过期,请重新登录");
		assertTrue(shown(later, R.id.content1));
		assertFalse(shown(later, R.id.content3));
		assertFalse(PerfHelper.getBooleanData("wxuserlogin"));
		// the screen left while the check runs: its answer finds no screen
		PerfHelper.setInfo("wxuserlogin", true);
		// While the monitor is held the server does not answer, so the screen is destroyed before
		// the check returns; the flag must still be cleared afterwards.
		synchronized (own) { // (the stand-in answers once the test lets go of it)
			Robolectric.buildActivity(WxPayAllActivity.class, new Intent().putExtra("type", "main")).setup().pause()
					.stop().destroy();
		}
		waitUntil(() -> !PerfHelper.getBooleanData("wxuserlogin"));
		// no stored merchant at all: expired too
		DBHelper.getDBHelper().delete("orgmsgitem", "", null);
		PerfHelper.setInfo("wxuserlogin", true);
		// Resetting keeps the earlier, identical toast from satisfying the wait below.
		ShadowToast.reset();
		WxPayAllActivity none = open("main");
		toastIs("登录已过期,请重新登录");
		assertTrue(shown(none, R.id.content1));
	}

	@Test
	public void theSettingsScanShowsTheTextAndOpensAnAddress() throws Exception {
		Activity more = Robolectric.buildActivity(SettingActivty.class).setup().get();
		more.findViewById(R.id.setting_erweima).performClick();
		Intent scan = Shadows.shadowOf(more).getNextStartedActivity();
		MipcaActivityCapture cap = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
		scan(cap, "http://api.cityapp.example/cityLife/about");
		// A scanned http address is shown and also opened with ACTION_VIEW.
		assertEquals("http://api.cityapp.example/cityLife/about", text(cap, R.id.scan_result));
		Intent view = Shadows.shadowOf(cap).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://api.cityapp.example/cityLife/about", view.getDataString());
		MipcaActivityCapture plainText = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
		scan(plainText, "会员卡 0042");
		assertEquals("会员卡 0042", text(plainText, R.id.scan_result));
		// Plain text is only shown; no screen starts.
		assertNull(Shadows.shadowOf(plainText).getNextStartedActivity());
	}
}
