/*
 * Tests for the merchant search, the detail screen's favourite button, and the favourites list
 * with its long-press delete. Favourites are written to the listitemfa table, and the favourites
 * screen reads them back when it is built. Both tests check the table directly as well as through
 * the list.
 */
package com.daldato.citycommercialarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.TextView;

import com.palmtrends.dao.DBHelper;
import com.palmtrends.entity.Listitem;
import com.zalbetix.part_activiy.DetailActivity;
import com.zalbetix.part_activiy.FavActivity;
import com.zalbetix.part_fragment.SearchListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Merchant search, the detail screen's favourite button and the favourites list. */
public class MerchantSearchTest extends AppTest {

	/**
	 * Opens the favourites screen and returns its list fragment once loading has finished. Callers
	 * must have stored their favourites before calling it.
	 */
	static SearchListFragment favourites() {
		FragmentActivity fav = Robolectric.buildActivity(FavActivity.class).setup().get();
		final SearchListFragment f = (SearchListFragment) fav.getSupportFragmentManager().findFragmentByTag("FAV_TAG");
		waitUntil(() -> f.mLoading.getVisibility() != android.view.View.VISIBLE);
		return f;
	}

	static void tapFav(DetailActivity d) {
		d.findViewById(R.id.detail_fav).performClick();
		// The click's result, its toast and its database write, is posted to the main looper, so
		// the looper is idled before checking.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchOpensDetailWhoseButtonStoresAFavourite() {
		city("青岛", "12");
		// Searching "鞋" in Qingdao gives exactly two merchants.
		final SearchListFragment f = AppListTest.host((SearchListFragment) SearchListFragment.newInstance("鞋", "鞋"));
		waitUntil(() -> f.mlistAdapter.getCount() > 0);
		assertTrue(texts(f.mListview).containsAll(java.util.Arrays.asList("步步高鞋城", "便民修鞋")));
		assertEquals(2, f.mlistAdapter.getCount());

		f.mListview.performItemClick(f.mListview.getChildAt(0), 0, 0);
		// The detail intent is read from the application's shadow, not from an activity's.
		Intent detail = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		DetailActivity d = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
		assertEquals("步步高鞋城", ((TextView) d.findViewById(R.id.title_title)).getText().toString());
		assertEquals("运动鞋休闲鞋", ((TextView) d.findViewById(R.id.detail_des)).getText().toString());
		tapFav(d);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		SearchListFragment fav = favourites();
		assertEquals("步步高鞋城", fav.mlistAdapter.datas.get(0).title);
		assertEquals(1, fav.mlistAdapter.getCount());
	}

	@Test
	public void aFavouriteIsStoredOnceAndALongPressDeletesItWhenConfirmed() {
		// Each entry is a merchant id and its title.
		String[][] shops = { { "101", "小王服装店" }, { "302", "台东排骨米饭" } };
		for (String[] s : shops) {
			Listitem item = new Listitem();
			item.nid = s[0];
			item.title = s[1];
			item.sa = "search";
			DetailActivity d = Robolectric.buildActivity(DetailActivity.class,
					new Intent().putExtra("item", item)).setup().get();
			tapFav(d);
			// A second tap on the same merchant does not store it again. It only shows the
			// already-saved toast.
			tapFav(d);
			assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		}
		DBHelper db = DBHelper.getDBHelper();
		// An empty condition counts every row, so there is one row for each merchant.
		assertEquals(2, db.counts("listitemfa", ""));

		SearchListFragment fav = favourites();
		assertEquals(2, fav.mlistAdapter.getCount());
		AdapterView.OnItemLongClickListener press = fav.mListview.getOnItemLongClickListener();
		assertTrue(press.onItemLongClick(fav.mListview, fav.mListview.getChildAt(0), 0, 0)); // no detail page after it
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要删除本条记录吗？", Shadows.shadowOf(ask).getMessage().toString());
		// Cancelling the dialog leaves both favourites.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, fav.mlistAdapter.getCount());
		press.onItemLongClick(fav.mListview, fav.mListview.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The deletion's update is posted, so the looper runs before the counts are checked.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, fav.mlistAdapter.getCount());
		assertEquals("台东排骨米饭", fav.mlistAdapter.datas.get(0).title);
		assertEquals(1, db.counts("listitemfa", ""));
		// The mark stored for a favourite is sa, an underscore, then nid. For item 302 from search
		// this is "search_302".
		assertEquals("search_302", db.select("listitemfa", "n_mark", "", null));
	}
}
