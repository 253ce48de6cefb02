/*
 * Checks the app search screen and the city app list against the local server, with the city set
 * to 青岛/12 first. The search test waits until the results show the bus app, then checks that a
 * matching entry is present and an app of another name is not. The list test hosts
 * YingYongHuiListFragment in a bare FragmentActivity and sets a page length of 2 to force a second
 * page. It then checks that the download button opens an http address with ACTION_VIEW and refuses
 * any other address with a toast.
 */
package com.daldato.citycommercialarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.palmtrends.entity.Listitem;
import com.zalbetix.part_activiy.PengyouYingYongHuiActivity;
import com.zalbetix.part_fragment.YingYongHuiListFragment;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The app search (PengyouYingYongHuiActivity) and the city's app list. */
public class AppListTest extends AppTest {

	/** The fragment in a plain support FragmentActivity, as no screen of the app holds it. */
	static <F extends Fragment> F host(F f) {
		// A plain activity with no layout of its own; the fragment goes into android.R.id.content.
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// commit() is asynchronous; idling the main looper runs the transaction, so the fragment
		// has its views on return.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return f;
	}

	@Test
	public void appSearchListsTheAppsOfTheName() {
		city("青岛", "12");
		final PengyouYingYongHuiActivity a = Robolectric.buildActivity(PengyouYingYongHuiActivity.class,
				new Intent().putExtra("name", "公交")).setup().get();
		// Advances the main looper's clock by 200 ms so that work posted with a delay can run.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		waitUntil(() -> texts(a.findViewById(R.id.part_content)).contains("青岛公交"));
		List<String> shown = texts(a.findViewById(R.id.part_content));
		assertTrue(shown.contains("实时公交到站查询"));
		assertFalse(shown.contains("青岛美食"));
	}

	@Test
	public void cityAppsPageOnAndDownloadWantsAnHttpAddress() {
		city("青岛", "12");
		final YingYongHuiListFragment f = (YingYongHuiListFragment) YingYongHuiListFragment.newInstance("app", "app");
		// Set before hosting, so the first request already asks for two rows.
		f.mLength = 2;
		host(f);
		// two rows a page: the footer is on screen, so the second page follows
		waitUntil(() -> f.mlistAdapter.getCount() == 3);
		assertEquals("青岛天气", f.mlistAdapter.datas.get(2).title);
		// After the second page, which held fewer than mLength rows, the footer is gone.
		assertEquals(View.GONE, f.mListview.findViewById(R.id.footer_text).getVisibility());

		Listitem app = f.mlistAdapter.datas.get(0);
		// A fresh row view is built for position 0, bound to the first item.
		View row = f.mlistAdapter.getView(0, null, f.mListview);
		row.findViewById(R.id.download_btn_view).performClick();
		Intent open = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://download.cityapp.example/bus.apk", open.getDataString());
		// The item's address is changed after the row was built, and the next click sees the new
		// value.
		app.other = "market://details?id=bus";
		row.findViewById(R.id.download_btn_view).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
		// Null: the market address started nothing.
		assertEquals(null, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
