/*
 * Robolectric tests for the market home, a market's owner screen and the city picker, run against
 * the test server that AppTest provides. Each test first sets a city through city(name, number),
 * builds the screen, and then waits with waitUntil for data that loads in the background before it
 * asserts. Rows are read back through the pager's fragment tags and the ListView adapters, and
 * started screens are read from the activity's shadow. Where a test needs a failed load, noServer
 * points the HTTP proxy at a closed port, and the test later points it back at server.port().
 */
package com.daldato.citycommercialarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.palmtrends.dao.DBHelper;
import com.palmtrends.entity.Listitem;
import com.utils.PerfHelper;
import com.zalbetix.fragment.MarketViewpager;
import com.zalbetix.part_activiy.CEOActivity;
import com.zalbetix.part_activiy.CityListActivity;
import com.zalbetix.part_activiy.ProfessionalmarketActivity;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The market home, a market's owner screen and the city choice. */
public class MarketTest extends AppTest {

	/**
	 * Collects every text on the screen, so a check can find a market or merchant name wherever it
	 * is drawn.
	 */
	static List<String> shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/**
	 * Types the word into the search box and taps send, the same path a user takes.
	 */
	static void search(Activity a, String word) {
		((android.widget.EditText) a.findViewById(R.id.et_sendmessage)).setText(word);
		a.findViewById(R.id.btn_send).performClick();
	}

	/** Points the app's requests at a closed port of this machine. */
	static void noServer() throws Exception {
		// Port 0 makes the system pick a free port. The socket closes when the try block ends, so
		// nothing listens on the port that is written into http.proxyPort.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
	}

	static ViewPager pager(Activity a, int id) {
		return (ViewPager) a.findViewById(id);
	}

	@Test
	public void marketHomePagesSearchesAndPicksACity() {
		city("青岛", "12");
		// setup() runs create, start and resume, and the lists then load in the background, so
		// every check below waits for names first.
		final ProfessionalmarketActivity a = Robolectric.buildActivity(ProfessionalmarketActivity.class).setup().get();
		waitUntil(() -> shown(a).contains("村大集") && shown(a).contains("小王服装店"));
		assertEquals("青岛", ((android.widget.TextView) a.findViewById(R.id.title_back)).getText().toString());
		ViewPager p = pager(a, R.id.listv_viewpager);
		assertEquals(3, p.getAdapter().getCount()); // nearby, one grid of 4 markets, VIP
		assertEquals(16, rows(tagged(a, R.id.listv_viewpager, 0)).size()); // the city's merchants
		a.findViewById(R.id.m_part_3).performClick();
		// The third part button jumps straight to the last page. With three pages that is index 2,
		// the VIP list.
		assertEquals(2, p.getCurrentItem());
		waitUntil(() -> rows(tagged(a, R.id.listv_viewpager, 2)).size() == 6);
		assertEquals("[小王服装店, 百家日杂, 老李锅贴, 步步高鞋城, 台东排骨米饭, 海味干货]",
				rows(tagged(a, R.id.listv_viewpager, 2)).toString());
		a.findViewById(R.id.m_part_2).performClick();
		assertEquals(1, p.getCurrentItem());
		GridView grid = (GridView) a.findViewById(R.id.professionalmarket_item_gridview);
		grid.getChildAt(0).findViewById(R.id.imagev_img).performClick();
		// getNextStartedActivity removes the intent it returns, so the next call at the search
		// sees only the search's own intent.
		Intent cell = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(CEOActivity.class.getName(), cell.getComponent().getClassName());
		assertEquals("即墨路小商品市场", cell.getStringExtra("title"));

		// The spaces around the name must not stop the match. The result opens market 2 with
		// applyType "0" and isShow "1".
		search(a, " 李村大集 ");
		Intent i = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(CEOActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("id"));
		assertEquals("0", i.getStringExtra("applyType"));
		assertEquals("1", i.getStringExtra("isShow"));

		// The left title view opens the city picker.
		a.findViewById(R.id.title_left_view).performClick();
		assertEquals(CityListActivity.class.getName(), nextStarted());
	}

	@Test
	public void searchTakesOnlyAnExactNameAndANewCityReloads() {
		city("青岛", "12");
		ActivityController<ProfessionalmarketActivity> c = Robolectric.buildActivity(ProfessionalmarketActivity.class).setup();
		final ProfessionalmarketActivity a = c.get();
		waitUntil(() -> shown(a).contains("村大集"));
		// Blank input is rejected with the empty-keyword toast before any lookup is made.
		search(a, "  ");
		assertEquals("关键词不能为空", ShadowToast.getTextOfLatestToast());
		// A partial name gets the not-found toast, so only a whole market name matches.
		search(a, "李村");
		assertEquals("暂无该市场", ShadowToast.getTextOfLatestToast());
		// Only the current city's markets can be searched, so a name from another city is also not
		// found.
		search(a, "泉城路商业街"); // a market of another city
		assertEquals("暂无该市场", ShadowToast.getTextOfLatestToast());

		// Pausing and then resuming with a new city is what makes the screen reload. Idling the
		// main looper for one second lets the posted reload work run.
		c.pause();
		city("济南", "13");
		c.resume();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitUntil(() -> shown(a).contains("城路商业街") && shown(a).contains("泉城时装"));
		// The first text on the screen is the city title, which now shows the new city.
		assertEquals("济南", shown(a).get(0));
		assertTrue(!shown(a).contains("村大集"));
		search(a, "泉城路商业街");
		// After the reload, the Jinan market's name resolves to id 5.
		assertEquals("5", Shadows.shadowOf(a).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void aGridLoadedAgainFromItsCacheAndTheServerKeepsItsMarkets() throws Exception {
		city("青岛", "12");
		final ProfessionalmarketActivity a = Robolectric.buildActivity(ProfessionalmarketActivity.class).setup().get();
		waitUntil(() -> shown(a).contains("村大集"));
		((MarketViewpager) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.listv_viewpager + ":1")).initData();
		// initData is called directly on grid page 1, found by FragmentPagerAdapter's switcher
		// tag.
		Thread.sleep(500); // the cached rows and the server's both arrive before the grid is redrawn
		ShadowLooper.idleMainLooper();
		View grid = a.findViewById(R.id.professionalmarket_item_gridview);
		// Waiting for the layout pass makes sure the grid's children are the new ones before their
		// texts are read.
		waitUntil(() -> !grid.isLayoutRequested());
		assertTrue(shown(a).contains("村大集"));

		noServer(); // update_new shows the page's cached markets, then says the load failed
		// The old toast is cleared so the wait below can only end on the new network-failure
		// toast.
		ShadowToast.reset();
		((MarketViewpager) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.listv_viewpager + ":1")).update_new(1);
		waitUntil(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		// Even after the failure, the grid adapter still holds the cached markets.
		assertEquals("即墨路小商品市场", ((Listitem) ((GridView) grid).getAdapter().getItem(0)).title);
	}

	@Test
	@Config(qualifiers = "w200dp-h350dp")
	public void gridPagesFollowTheScreenAndPadToThreeCells() {
		// (350 - 148 - status bar) / 100 = 1 row, 200 / 100 = 2 columns: 2 markets a page
		city("青岛", "12");
		final ProfessionalmarketActivity a = Robolectric.buildActivity(ProfessionalmarketActivity.class).setup().get();
		waitUntil(() -> pager(a, R.id.listv_viewpager).getAdapter() != null);
		ViewPager p = pager(a, R.id.listv_viewpager);
		assertEquals(4, p.getAdapter().getCount());
		a.findViewById(R.id.m_part_3).performClick();
		assertEquals(3, p.getCurrentItem());
		// Going to page 2 keeps page 1 in memory as its neighbour, so both grid pages have views
		// to count.
		p.setCurrentItem(2);
		waitUntil(() -> shown(a).contains("东步行街") && shown(a).contains("山市场"));
		int hidden = 0, cells = 0;
		for (View v : gridCells(a)) {
			cells++;
			hidden += v.getVisibility() == View.INVISIBLE ? 1 : 0;
		}
		assertEquals(6, cells); // grid pages 1 and 2 each: 2 markets and 1 hidden cell
		assertEquals(2, hidden);
	}

	/**
	 * Collects the child cells of every GridView in the window, including those on pages that are
	 * off screen.
	 */
	static List<View> gridCells(Activity a) {
		List<View> out = new java.util.ArrayList<View>();
		collectCells(a.getWindow().getDecorView(), out);
		return out;
	}

	/**
	 * Walks the view tree depth first and stops at a GridView. Other leaf views add nothing.
	 */
	static void collectCells(View v, List<View> out) {
		if (v instanceof GridView) {
			for (int i = 0; i < ((GridView) v).getChildCount(); i++) {
				out.add(((GridView) v).getChildAt(i));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectCells(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void aFailedLoadShowsTheRetryPanelAndATapLoadsAgain() throws Exception {
		// City 99 has no markets. The screen shows the retry panel and the no-data toast.
		city("无市场", "99");
		final ProfessionalmarketActivity none = Robolectric.buildActivity(ProfessionalmarketActivity.class).setup().get();
		waitUntil(() -> none.findViewById(R.id.add_internetdata_linaer).getVisibility() == View.VISIBLE);
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());

		city("青岛", "12");
		noServer();
		final ProfessionalmarketActivity a = Robolectric.buildActivity(ProfessionalmarketActivity.class).setup().get();
		final View retry = a.findViewById(R.id.add_internetdata_linaer);
		waitUntil(() -> retry.getVisibility() == View.VISIBLE);
		// With no data loaded, the search finds nothing and gives the not-found toast instead of
		// failing.
		search(a, "李村大集"); // nothing loaded to search in
		assertEquals("暂无该市场", ShadowToast.getTextOfLatestToast());
		// Points requests back at the test server before the retry.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		retry.performClick();
		// Tapping retry hides the panel at once. The refresh indicator goes away only when the new
		// load ends.
		assertEquals(View.GONE, retry.getVisibility());
		waitUntil(() -> a.findViewById(R.id.refurbish_linear).getVisibility() == View.GONE);
		waitUntil(() -> shown(a).contains("村大集"));
	}

	@Test
	public void aCityWithOneMarketShowsIt() {
		city("烟台", "14");
		final ProfessionalmarketActivity a = Robolectric.buildActivity(ProfessionalmarketActivity.class).setup().get();
		final View retry = a.findViewById(R.id.add_internetdata_linaer);
		// The wait also ends on the retry panel, so a failed load fails the assert at once and
		// does not run until the wait times out.
		waitUntil(() -> pager(a, R.id.listv_viewpager).getAdapter() != null || retry.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, retry.getVisibility());
		// A single market still gives three pages: nearby, one grid page and VIP.
		assertEquals(3, pager(a, R.id.listv_viewpager).getAdapter().getCount());
		waitUntil(() -> shown(a).contains("台山市场"));
	}

	/**
	 * Builds the intent that opens a market's owner screen. The title is made from the id, for
	 * example "市场1" for id "1".
	 */
	static Intent ceo(String id, String applyType) {
		return new Intent(RuntimeEnvironment.getApplication(), CEOActivity.class).putExtra("id", id)
				.putExtra("title", "市场" + id).putExtra("applyType", applyType).putExtra("isShow", "1");
	}

	/** The view of page pos of a pager of fragments, or null. */
	static View tagged(FragmentActivity a, int pager, int pos) {
		// FragmentPagerAdapter tags each page's fragment with "android:switcher:" plus the pager
		// id and the position.
		android.support.v4.app.Fragment f = a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pager + ":" + pos);
		return f == null ? null : f.getView();
	}

	/**
	 * Reads the merchant titles of tab pos in the owner screen's pager.
	 */
	static List<String> page(FragmentActivity a, int pos) {
		return rows(tagged(a, R.id.pager, pos));
	}

	/** The titles of the rows of the list under root. */
	static List<String> rows(View root) {
		List<String> out = new java.util.ArrayList<String>();
		// A page whose fragment does not exist yet gives an empty list, so waits can poll it
		// before it loads.
		if (root == null) {
			return out;
		}
		android.widget.ListAdapter l = ((ListView) root.findViewById(R.id.listview)).getAdapter();
		// A null adapter ends the loop at once. Items that are not Listitem are skipped.
		for (int i = 0; l != null && i < l.getCount(); i++) {
			if (l.getItem(i) instanceof Listitem) {
				out.add(((Listitem) l.getItem(i)).title);
			}
		}
		return out;
	}

	@Test
	public void ownerScreenShowsTheMarketsPartsAsTabsOfMerchantLists() {
		city("青岛", "12");
		final CEOActivity a = Robolectric.buildActivity(CEOActivity.class, ceo("1", "1")).setup().get();
		// The wait covers both the all-merchants tab (4) and the first part tab (2), since each
		// tab loads on its own.
		waitUntil(() -> page(a, 1).size() == 2 && page(a, 0).size() == 4);
		assertEquals("[全部, 服装, 饰品, 日用百货]", texts(a.findViewById(R.id.tabs)).toString());
		assertEquals("[小王服装店, 丽人饰品, 百家日杂, 潮流童装]", page(a, 0).toString());
		assertEquals("[小王服装店, 潮流童装]", page(a, 1).toString());
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
		// The tab strip's first child holds the tab views, so its child 2 is the third tab, and
		// tapping it moves the pager to page 2.
		assertEquals(2, pager(a, R.id.pager).getCurrentItem());
		waitUntil(() -> page(a, 2).toString().equals("[丽人饰品]"));

		a.findViewById(R.id.title_btn_right).performClick();
		Intent web = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The right title button opens the web page for the current city's number, 12, in a
		// browser intent.
		assertTrue(web.getDataString().contains("cityId=12&typeId=1"));
	}

	@Test
	public void ownerTabsComeFromTheCityForApplyTypeZeroElseAllOnly() {
		city("青岛", "12");
		// applyType "0" takes its tabs from the city's parts rather than the market's.
		final CEOActivity city = Robolectric.buildActivity(CEOActivity.class, ceo("2", "0")).setup().get();
		waitUntil(() -> page(city, 1).size() == 2);
		assertEquals("[全部, 美食, 购物, 生活服务]", texts(city.findViewById(R.id.tabs)).toString());
		assertEquals("[老李锅贴, 海鲜烧烤]", page(city, 1).toString());

		// Market 3 has no parts of its own. Under applyType "1" it gets only the all tab, and the
		// loading view is still hidden.
		final CEOActivity none = Robolectric.buildActivity(CEOActivity.class, ceo("3", "1")).setup().get(); // no parts
		waitUntil(() -> page(none, 0).size() == 4);
		assertEquals("[全部]", texts(none.findViewById(R.id.tabs)).toString());
		assertEquals(View.GONE, none.findViewById(R.id.loading_view).getVisibility());
	}

	@Test
	public void cityChoiceStoresTheCityAndItsPartsAndCloses() {
		city("青岛", "12");
		final Activity a = Robolectric.buildActivity(CityListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.city_list);
		// The list position comes from the same string array the picker shows, so the test does
		// not depend on the order of that array.
		int jinan = java.util.Arrays.asList(a.getResources().getStringArray(R.array.city_names)).indexOf("济南");
		list.performItemClick(null, jinan, jinan);
		waitUntil(() -> a.isFinishing());
		assertEquals("济南", PerfHelper.getStringData("p_city"));
		assertEquals("13", PerfHelper.getStringData("p_city_no"));
		// Choosing Jinan stores its number, 13, and its four nearby parts under the type
		// "nearbypart13". No convenience parts are stored for it.
		assertEquals(4, DBHelper.getDBHelper().counts("part_list", "part_type='nearbypart13'"));
		assertEquals(0, DBHelper.getDBHelper().counts("part_list", "part_type='convenience13'"));
	}
}
