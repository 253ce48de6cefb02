package com.daldato.citycommercialarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.palmtrends.app.ShareApplication;
import com.palmtrends.baseview.ImageDetailViewPager;
import com.palmtrends.entity.Listitem;
import com.palmtrends.zoom.GestureImageView;
import com.zalbetix.ui.PicInfoActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 18: an item's pictures, one a page; a swipe moves on, a zoomed picture keeps the pager still. */
public class PicturesTest extends AppTest {

	static void touch(View v, long t, int action, float x, float y) {
		MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** A finger dragged across the pager from 90% to 10% of its width (dir 1) or back (dir -1). */
	static void swipe(View pager, int dir) {
		float w = pager.getWidth(), y = pager.getHeight() / 2f, from = dir > 0 ? w * 0.9f : w * 0.1f;
		long t = SystemClock.uptimeMillis();
		touch(pager, t, MotionEvent.ACTION_DOWN, from, y);
		for (int i = 1; i <= 8; i++) {
			touch(pager, t + i * 10, MotionEvent.ACTION_MOVE, from - dir * w * 0.1f * i, y);
		}
		touch(pager, t + 90, MotionEvent.ACTION_UP, from - dir * w * 0.8f, y);
	}

	static GestureImageView shown(ImageDetailViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return (GestureImageView) page.findViewById(R.id.imageView);
			}
		}
		return null;
	}

	@Test
	public void picturesSwipeOnAndAZoomedOneKeepsThePagerStill() throws Exception {
		String[] urls = { "http://api.cityapp.example/pic/1.png", "http://api.cityapp.example/pic/2.png" };
		for (String u : urls) { // already downloaded: in the image worker's file cache
			FileOutputStream out = new FileOutputStream(ShareApplication.mImageWorker.mImageCache.getDiskFile(u));
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		Listitem item = new Listitem();
		item.icon = urls[0] + "," + urls[1];
		PicInfoActivity a = Robolectric.buildActivity(PicInfoActivity.class, new Intent().putExtra("item", item))
				.setup().get();
		final ImageDetailViewPager pager = (ImageDetailViewPager) a.findViewById(R.id.pic_pager);
		TextView index = (TextView) a.findViewById(R.id.pic_index);
		waitUntil(() -> shown(pager) != null && shown(pager).getDrawable() != null);
		assertEquals("1/2", index.getText().toString());

		swipe(pager, 1);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/2", index.getText().toString());

		waitUntil(() -> shown(pager) != null && shown(pager).getDrawable() != null);
		GestureImageView img = shown(pager);
		long t = SystemClock.uptimeMillis(); // double tap
		touch(img, t, MotionEvent.ACTION_DOWN, 50, 50);
		touch(img, t + 50, MotionEvent.ACTION_UP, 50, 50);
		touch(img, t + 150, MotionEvent.ACTION_DOWN, 50, 50);
		touch(img, t + 200, MotionEvent.ACTION_UP, 50, 50);
		assertTrue(img.isZoomed());
		assertTrue(pager.isLocked());
		swipe(pager, -1);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/2", index.getText().toString());
	}
}
