/*
 * Builds a list of picture addresses from the icon field of the Listitem passed as "item",
 * skipping blank pieces. It pages through them with a FragmentStatePagerAdapter that makes one
 * PicDetailFragment per page. A page listener keeps the "n/total" label current. As the
 * GestureImageView callback, the activity locks the pager while a picture is zoomed and unlocks it
 * when the zoom ends. The shared ImageWorker is copied from ShareApplication into a static field
 * before any page is made.
 */
package com.zalbetix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zalbetix.fragment.PicDetailFragment;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.baseview.ImageDetailViewPager;
import com.palmtrends.entity.Listitem;
import com.palmtrends.loadimage.ImageWorker;
import com.palmtrends.zoom.GestureImageView;
import com.daldato.citycommercialarea.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of the "item" extra (its icon, addresses split by ",") one per page; a zoomed
 * picture locks the pager.
 */
public class PicInfoActivity extends FragmentActivity implements GestureImageView.OnPageChangeCallback {
	/** Read by PicDetailFragment to load each page. */
	public static ImageWorker mImageWorker;
	ImageDetailViewPager mPager;
	TextView index;
	/**
	 * Filled once in onCreate before the adapter is set; it stays empty when the extra or its icon
	 * is missing, and the pager then has no pages.
	 */
	List<String> pics = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_info);
		mImageWorker = ShareApplication.mImageWorker;
		Listitem item = (Listitem) getIntent().getSerializableExtra("item");
		if (item != null && item.icon != null) {
			// For example "a.jpg, ,b.jpg" gives two pictures: the blank middle piece is dropped
			// and the others are trimmed.
			for (String s : item.icon.split(",")) {
				if (s.trim().length() > 0) {
					pics.add(s.trim());
				}
			}
		}
		index = (TextView) findViewById(R.id.pic_index);
		mPager = (ImageDetailViewPager) findViewById(R.id.pic_pager);
		mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Each fragment receives the pager and this activity, whose onZoomChanged is the
				// callback that locks the pager.
				return PicDetailFragment.newInstance(pics.get(position), mPager, PicInfoActivity.this);
			}

			@Override
			public int getCount() {
				return pics.size();
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// The label for the first page is set by hand, because the listener reports only later
		// page changes.
		showIndex(0);
	}

	void showIndex(int position) {
		// With no pictures the label is cleared, so it never shows "1/0".
		if (pics.size() > 0) {
			index.setText((position + 1) + "/" + pics.size());
		} else {
			index.setText("");
		}
	}

	@Override
	public void onZoomChanged(boolean zoomed) {
		mPager.setLocked(zoomed);
	}
}
