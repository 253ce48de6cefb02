/*
 * Tests for the nearby merchant list and its distance text, the convenience list, prize winners,
 * the draw (shake) screens and the in-app web page. Location comes either from a simulated device
 * fix or from the stored location preferences that at() writes. A draw's screen takes its data
 * from a Listitem extra. The shake tests feed accelerometer events through the shadow
 * SensorManager and then idle the main looper, so the draw's timing and its answer can be
 * observed.
 */
package com.daldato.citycommercialarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.palmtrends.entity.Listitem;
import com.utils.PerfHelper;
import com.zalbetix.part_activiy.ConvenienceActivity;
import com.zalbetix.part_activiy.HuodongyaoyiyaoActivity;
import com.zalbetix.part_activiy.HuojiangListActivity;
import com.zalbetix.part_activiy.Login_dailog_Activity;
import com.zalbetix.part_activiy.NearListTestActivity;
import com.zalbetix.part_activiy.Part1WebViewActivity;
import com.zalbetix.part_activiy.YaoJiangListActivity;
import com.zalbetix.part_activiy.YaoYiYaoActivity;
import com.zalbetix.part_asynctask.GetNearPartThread;
import com.zalbetix.part_fragment.NearByPartFragment;
import com.zalbetix.ui.YaoJiangShareActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Nearby, convenience, prize info, the draw screens and the web pages. */
public class NearbyDrawTest extends AppTest {
	/**
	 * The base address of a part's web page. A part id is appended to it, for example PAGE + "52".
	 */
	static final String PAGE = "http://api.cityapp.example/cityLife/part/page?id=";

	static List<String> shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/**
	 * Stores a known position in the preferences. The nearby list measures distances from this
	 * position while the location flag is true.
	 */
	static void at(String lon, String lat) {
		PerfHelper.setInfo("p_location_yes", true);
		PerfHelper.setInfo("p_location_long", lon);
		PerfHelper.setInfo("p_location_la", lat);
	}

	static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	static void parts(String name, String no) {
		city(name, no);
		// run() is called directly, not start(), so the city's parts are fetched and stored before
		// the screen is built.
		new GetNearPartThread(new Handler(Looper.getMainLooper())).run();
	}

	@Test
	public void nearbyListsTheCitysMerchantsWithDistanceAndReloadsForANewCity() {
		city("青岛", "12");
		// Device position in Qingdao. The merchants shown are 2.31 km and 2.25 km away from it.
		Location device = new Location(LocationManager.GPS_PROVIDER); // the device reports where it is
		device.setLongitude(120.36);
		device.setLatitude(36.08);
		Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(device);
		ActivityController<NearListTestActivity> c = Robolectric.buildActivity(NearListTestActivity.class).setup();
		final NearListTestActivity a = c.get();
		waitUntil(() -> MarketTest.rows(a.findViewById(R.id.part_content)).size() == 16);
		assertEquals("附近", ((TextView) a.findViewById(R.id.title_title)).getText().toString());
		// The right title button shows the current city and opens the city picker.
		assertEquals("青岛", ((TextView) a.findViewById(R.id.title_btn_right)).getText().toString());
		assertTrue(shown(a).containsAll(java.util.Arrays.asList("小王服装店", "2.31km", "丽人饰品", "2.25km")));
		a.findViewById(R.id.title_btn_right).performClick();
		assertEquals("com.zalbetix.part_activiy.CityListActivity", nextStarted());

		c.recreate(); // a rotation: the list the screen restores stays, alone
		final NearListTestActivity b = c.get();
		waitUntil(() -> MarketTest.rows(b.findViewById(R.id.part_content)).size() == 16);
		// After recreation, the fragment manager holds one added fragment. The restored list is
		// not covered by a second copy.
		assertEquals(1, ((List<?>) ReflectionHelpers.getField(b.getSupportFragmentManager(), "mAdded")).size());
		c.pause();
		city("济南", "13");
		c.resume();
		waitUntil(() -> shown(b).contains("泉城时装"));
		assertEquals(16, MarketTest.rows(b.findViewById(R.id.part_content)).size());
		// Jinan's merchants are more than 100 km from the Qingdao fix, so each row shows the
		// unknown text and none shows a distance.
		assertTrue(shown(b).contains("未知") && !shown(b).contains("0m"));
	}

	@Test
	public void distanceIsMetresUpTo1000ThenKmUpTo100KmElseUnknown() {
		city("青岛", "12");
		NearListTestActivity a = Robolectric.buildActivity(NearListTestActivity.class).setup().get();
		// The nearby fragment's tag is "nearbypart" followed by the city number.
		waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("nearbypart12").getView() != null);
		NearByPartFragment f = (NearByPartFragment) a.getSupportFragmentManager().findFragmentByTag("nearbypart12");
		at("120.3345", "36.0776");
		// The same point as the stored position is 0 m away. Distances up to 1000 m are shown in
		// metres.
		assertEquals("0m", distance(f, "120.3345", "36.0776"));
		// 0.02 degrees of latitude is about 2.23 km. That is over 1000 m, so it is shown in km
		// with two decimals.
		assertEquals("2.23km", distance(f, "120.3345", "36.0976")); // 0.02 degrees north
		assertEquals("未知", distance(f, "117.0225", "36.6650")); // Jinan, over 100 km
		// With the location flag off, even the same point gives the unknown text.
		PerfHelper.setInfo("p_location_yes", false);
		assertEquals("未知", distance(f, "120.3345", "36.0776"));
	}

	/**
	 * Builds a row with a null convertView for a merchant at the given coordinates and returns its
	 * distance text.
	 */
	static String distance(NearByPartFragment f, String lon, String lat) {
		Listitem item = new Listitem();
		item.longitude = lon;
		item.latitude = lat;
		return ((TextView) f.getListItemview(null, item, 0).findViewById(R.id.listitem_juli)).getText().toString();
	}

	@Test
	public void convenienceListsTheCitysPartsAndARowOpensItsPage() {
		parts("青岛", "12");
		final ConvenienceActivity a = Robolectric.buildActivity(ConvenienceActivity.class).setup().get();
		waitUntil(() -> shown(a).contains("快递查询"));
		// The list holds the title, the city, then the four parts in order. Position 1 is
		// therefore the second part, whose page is id 52.
		assertEquals("[便民, 青岛, 公交查询, 天气预报, 医院挂号, 快递查询]", shown(a).toString());
		((ListView) a.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		Intent i = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(Part1WebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("天气预报", i.getStringExtra("title"));
		assertEquals(PAGE + "52", i.getStringExtra("url"));
	}

	@Test
	public void prizeInfoListsTheCitysWinners() {
		city("青岛", "12");
		final Activity a = Robolectric.buildActivity(HuojiangListActivity.class).setup().get();
		waitUntil(() -> shown(a).contains("20150301"));
		assertTrue(shown(a).containsAll(java.util.Arrays.asList("获奖信息", "张**", "一等奖：购物卡五百元", "2015-03-01")));
		// Only the current city's winners are listed.
		assertTrue(!shown(a).contains("赵**")); // a winner of 济南
	}

	/**
	 * Builds the intent for a draw's detail screen. u_date and other are the draw's start and end
	 * dates, which the screen shows as a range. other1 and other2 are shown as they are.
	 */
	static Intent draw() {
		Listitem item = new Listitem();
		item.u_date = "2015-06-01";
		item.other = "2015-06-30";
		item.other1 = "每人每天三次";
		item.other2 = "一等奖：电影票两张";
		item.icon = "http://api.cityapp.example/cityLife/pic/green.png";
		return intent(HuodongyaoyiyaoActivity.class).putExtra("item", item);
	}

	@Test
	public void drawDetailShowsTheDrawAndItsShakeButtonOpensTheShakeScreen() {
		loggedIn("1001");
		Activity a = Robolectric.buildActivity(HuodongyaoyiyaoActivity.class, draw()).setup().get();
		assertTrue(shown(a).containsAll(
				java.util.Arrays.asList("2015-06-30", "从2015-06-01至2015-06-30", "每人每天三次", "一等奖：电影票两张")));
		ImageView head = (ImageView) a.findViewById(R.id.yaojiang_head); // the draw's picture replaces the placeholder
		waitUntil(() -> { // Volley hands a picture over 100 ms later, on the main looper's clock
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// The wait ends once the image view no longer holds the placeholder resource.
			return Shadows.shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.gengduo_bg_img;
		});
		a.findViewById(R.id.yaoyiyao_btn).performClick();
		assertEquals(YaoYiYaoActivity.class.getName(), nextStarted());
	}

	@Test
	public void aShakeDrawsForTheUserAndTheNumbersAreListed() {
		city("青岛", "12");
		loggedIn("1001");
		// The accelerometer is added after create but before the activity resumes, so the screen
		// can find it.
		ActivityController<YaoYiYaoActivity> c = Robolectric.buildActivity(YaoYiYaoActivity.class).create();
		SensorManager sm = (SensorManager) c.get().getSystemService(Activity.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Shadows.shadowOf(sm).addSensor(acc);
		// The lifecycle is completed by hand, because setup() would have run it before the sensor
		// existed.
		final YaoYiYaoActivity a = c.start().postCreate(null).resume().visible().get();
		final TextView result = (TextView) a.findViewById(R.id.yaoyiyao_result);
		String[] answers = new String[2];
		for (int n = 0; n < 2; n++) {
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // draws are at least 2 s apart
			Shadows.shadowOf(sm).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { 3f, 19f, 9.8f }).build());
			// The draw starts at once and shows its in-progress text until the answer arrives.
			assertEquals("正在摇奖...", result.getText().toString());
			waitUntil(() -> !result.getText().toString().equals("正在摇奖..."));
			answers[n] = result.getText().toString();
		}
		String win = answers[0].startsWith("恭喜") ? answers[0] : answers[1];
		// Of the two draws, one wins and the other loses. A win ends with a 12-digit prize number.
		assertTrue(win.matches("恭喜您摇中 .+，奖号 \\d{12}"));
		assertEquals("很遗憾，没有摇中，再试一次", win == answers[0] ? answers[1] : answers[0]);

		a.findViewById(R.id.yaoyiyao_mine).performClick();
		assertEquals(YaoJiangListActivity.class.getName(), nextStarted());
		final Activity mine = Robolectric.buildActivity(YaoJiangListActivity.class).setup().get();
		// The prize number is the last 12 characters of the win text, and the user's prize list
		// must show it.
		final String number = win.substring(win.length() - 12);
		waitUntil(() -> shown(mine).contains(number));
		assertTrue(shown(mine).contains("小明"));
	}

	@Test
	public void drawPageShowsTheUrlItsShakeButtonOpensTheShakeScreenAndBackCloses() {
		loggedIn("1001");
		Activity a = Robolectric.buildActivity(YaoJiangShareActivity.class,
				intent(YaoJiangShareActivity.class).putExtra("url", PAGE + "51")).setup().get();
		assertEquals(PAGE + "51", Shadows.shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		a.findViewById(R.id.yaoyiyao_btn).performClick();
		assertEquals(YaoYiYaoActivity.class.getName(), nextStarted());
		a.findViewById(R.id.title_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void theShakeButtonsAskAGuestOrNobodyToLogIn() {
		// Runs once for a guest name and once with no user. The login flag is true only for the
		// guest, and both cases are sent to the login dialog.
		for (String user : new String[] { "游客", "" }) {
			loggedIn(user);
			PerfHelper.setInfo("p_user_login", user.length() > 0);
			Activity d = Robolectric.buildActivity(HuodongyaoyiyaoActivity.class, draw()).setup().get();
			d.findViewById(R.id.yaoyiyao_btn).performClick();
			assertEquals(Login_dailog_Activity.class.getName(), nextStarted());
			Activity s = Robolectric.buildActivity(YaoJiangShareActivity.class,
					intent(YaoJiangShareActivity.class).putExtra("url", PAGE + "51")).setup().get();
			s.findViewById(R.id.yaoyiyao_btn).performClick();
			assertEquals(Login_dailog_Activity.class.getName(), nextStarted());
		}
	}

	@Test
	public void webPageShowsItsTitleAndBackGoesBackInItsHistoryBeforeClosing() {
		Part1WebViewActivity a = Robolectric.buildActivity(Part1WebViewActivity.class,
				intent(Part1WebViewActivity.class).putExtra("title", "公交查询").putExtra("url", PAGE + "51")).setup().get();
		assertEquals("公交查询", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
		WebView w = a.mwebview;
		assertEquals(PAGE + "51", w.getUrl());
		// The shadow WebView keeps no history of its own, so entries are pushed by hand around the
		// tapped link.
		Shadows.shadowOf(w).pushEntryToHistory(PAGE + "51"); // the history the engine keeps
		Shadows.shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, PAGE + "52"); // a link tapped
		Shadows.shadowOf(w).pushEntryToHistory(PAGE + "52");
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back with history behind it goes to the previous page, returns true and keeps the screen
		// open.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, down));
		assertEquals(PAGE + "51", w.getUrl());
		assertTrue(!a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, down);
		// At the start of the history, back falls through to the Activity. Its onKeyUp finishes
		// only for a tracked, not cancelled back key, hence FLAG_TRACKING.
		a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0,
				KeyEvent.FLAG_TRACKING));
		assertTrue(a.isFinishing());
	}

	@Test
	public void aCityWithoutConvenienceInformationSaysSo() {
		parts("青岛", "12");
		ActivityController<ConvenienceActivity> c = Robolectric.buildActivity(ConvenienceActivity.class).setup();
		waitUntil(() -> shown(c.get()).contains("快递查询"));
		c.pause();
		parts("济南", "13");
		// Resuming with Jinan's parts loaded finds no convenience entries. The screen shows the
		// no-information toast, and only the title and city remain.
		c.resume();
		ShadowLooper.idleMainLooper();
		assertEquals("暂无该城市便民资讯", ShadowToast.getTextOfLatestToast());
		assertEquals("[便民, 济南]", shown(c.get()).toString());
	}
}
