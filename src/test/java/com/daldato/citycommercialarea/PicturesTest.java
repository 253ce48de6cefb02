/*
 * Walks from the nearby list through a merchant's detail screen into the picture pager and checks
 * each page by the colour of its downloaded bitmap and by the index text. touch, touch2, swipe and
 * pinch build MotionEvents and dispatch them straight into the pager. shown finds the page laid
 * out at the current item, which holds only once scrolling has settled, so the test idles the
 * looper and calls computeScroll before pinching and again relies on it after the activity is
 * recreated.
 */
package com.daldato.citycommercialarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.palmtrends.baseview.ImageDetailViewPager;
import com.palmtrends.zoom.GestureImageView;
import com.zalbetix.part_activiy.DetailActivity;
import com.zalbetix.part_activiy.NearListTestActivity;
import com.zalbetix.ui.PicInfoActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** A merchant's pictures from the server, one a page; a swipe moves on, a pinch zooms and keeps the pager still. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest extends AppTest {

	/**
	 * Down time and event time are both t; the event is recycled right after dispatch, so nothing
	 * may keep a reference to it.
	 */
	static void touch(View v, long t, int action, float x, float y) {
		MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** A finger dragged across the pager from 90% to 10% of its width (dir 1) or back (dir -1). */
	static void swipe(View pager, int dir) {
		// With w = 480 and dir 1 the finger goes down at x = 432, the eight moves step 48 px left
		// to 48, and the up lands at 432 - 384 = 48; dir -1 runs from 48 to 432.
		float w = pager.getWidth(), y = pager.getHeight() / 2f, from = dir > 0 ? w * 0.9f : w * 0.1f;
		long t = SystemClock.uptimeMillis();
		touch(pager, t, MotionEvent.ACTION_DOWN, from, y);
		for (int i = 1; i <= 8; i++) {
			touch(pager, t + i * 10, MotionEvent.ACTION_MOVE, from - dir * w * 0.1f * i, y);
		}
		touch(pager, t + 90, MotionEvent.ACTION_UP, from - dir * w * 0.8f, y);
	}

	/** Two fingers, the first on the right, at (x0, y) and (x1, y). */
	static void touch2(View v, long down, long t, int action, float x0, float x1, float y) {
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i].x = i == 0 ? x0 : x1;
			pc[i].y = y;
			pc[i].pressure = 1;
			pc[i].size = 1;
		}
		// Two pointers, x and y precision 1 and the touchscreen source, so the view reads both
		// fingers of one event.
		MotionEvent ev = MotionEvent.obtain(down, t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** A sideways pinch that starts with the fingers 10 px apart (under the minimum scaling span) and spreads them. */
	static void pinch(View pager) {
		// d = 5 starts the fingers 10 px apart about the centre; with a width of 480 the first is
		// at x = 245 and the second at 235.
		float c = pager.getWidth() / 2f, y = pager.getHeight() / 2f, d = 5;
		long t = SystemClock.uptimeMillis();
		// Putting index 1 into the pointer-index bits makes the POINTER_DOWN and POINTER_UP refer
		// to the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(pager, t, MotionEvent.ACTION_DOWN, c + d, y);
		touch2(pager, t, t + 10, MotionEvent.ACTION_POINTER_DOWN | second, c + d, c - d, y);
		for (int i = 1; i <= 10; i++) {
			// Each step moves both fingers 15 px outward, so after ten steps they are 10 + 2 * 150
			// = 310 px apart.
			touch2(pager, t, t + 10 + i * 10, MotionEvent.ACTION_MOVE, c + d + 15 * i, c - d - 15 * i, y);
		}
		touch2(pager, t, t + 130, MotionEvent.ACTION_POINTER_UP | second, c + d + 150, c - d - 150, y);
		touch(pager, t + 140, MotionEvent.ACTION_UP, c + d + 150, y);
	}

	static GestureImageView shown(ImageDetailViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Only the page whose left edge equals currentItem * width counts, so this returns
			// null until the pager has settled on its item.
			if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return (GestureImageView) page.findViewById(R.id.imageView);
			}
		}
		return null;
	}

	/** The colour of the picture downloaded into the shown page. */
	static int colour(ImageDetailViewPager pager) {
		// The picture arrives by download after the page exists, so this polls for a
		// BitmapDrawable before reading pixel (1, 1).
		waitUntil(() -> shown(pager) != null && shown(pager).getDrawable() instanceof BitmapDrawable);
		return ((BitmapDrawable) shown(pager).getDrawable()).getBitmap().getPixel(1, 1);
	}

	@Test
	public void aMerchantsPicturesComeFromTheServerSwipeOnAndAPinchZoomsWithoutTurningThePage() {
		city("青岛", "12");
		NearListTestActivity near = Robolectric.buildActivity(NearListTestActivity.class).setup().get();
		ListView list = (ListView) near.findViewById(R.id.part_content).findViewById(R.id.listview);
		waitUntil(() -> MarketTest.rows(near.findViewById(R.id.part_content)).contains("小王服装店"));
		// Adapter positions count the header views, so the header count is added to the row's
		// place among the listed rows.
		int row = MarketTest.rows(list).indexOf("小王服装店") + list.getHeaderViewsCount();
		list.performItemClick(null, row, row);
		Activity detail = Robolectric.buildActivity(DetailActivity.class, Shadows.shadowOf(near).getNextStartedActivity())
				.setup().get();
		detail.findViewById(R.id.detail_icon).performClick();
		Intent pictures = Shadows.shadowOf(detail).getNextStartedActivity();
		ActivityController<PicInfoActivity> c = Robolectric.buildActivity(PicInfoActivity.class, pictures).setup();
		PicInfoActivity a = c.get();
		final ImageDetailViewPager pager = (ImageDetailViewPager) a.findViewById(R.id.pic_pager);
		TextView index = (TextView) a.findViewById(R.id.pic_index);
		assertEquals(Color.rgb(0x33, 0x7a, 0xb7), colour(pager)); // stubs/server/pic/blue.png
		assertEquals("1/2", index.getText().toString());

		swipe(pager, 1);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/2", index.getText().toString());
		assertEquals(Color.rgb(0xd9, 0x53, 0x4f), colour(pager)); // red.png

		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the page settles: the frames that a screen draws
		// Two computeScroll calls after idling bring the children to their final offsets, which
		// shown needs before the pinch.
		pager.computeScroll();
		pager.computeScroll();
		pinch(pager);
		assertTrue(shown(pager).isZoomed());
		// A zoomed page locks the pager, so the reverse swipe below must leave item 1 and the
		// index text unchanged.
		assertTrue(pager.isLocked());
		assertEquals(1, pager.getCurrentItem());
		swipe(pager, -1);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/2", index.getText().toString());

		c.recreate(); // a rotation: the framework makes the pages again, and they still lock the pager
		ImageDetailViewPager again = (ImageDetailViewPager) c.get().findViewById(R.id.pic_pager);
		assertEquals(Color.rgb(0xd9, 0x53, 0x4f), colour(again));
		pinch(again);
		assertTrue(again.isLocked());
	}
}
