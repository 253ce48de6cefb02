// Stand-in for the PagerSlidingTabStrip view library: a scrollable row of text tabs, one per page of a ViewPager
// (its page titles), with an underline under the current tab that follows the pager's scrolling.
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout mTabsContainer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mIndicatorHeight;
	private final int mTabPadding;

	private ViewPager mPager;
	private int mIndicatorColor = 0xFF666666;
	private int mCurrentPosition;
	private float mCurrentOffset;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		// The indicator here is 3dp high and tabs get 12dp side padding, whereas the library
		// defaults to an 8dp indicator and 24dp tab padding.
		mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
		mTabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Builds one tab per page of the pager's adapter and follows the pager's page changes. */
	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.setOnPageChangeListener(new PageListener());
		buildTabs();
	}

	public void setIndicatorColor(int color) {
		mIndicatorColor = color;
		invalidate();
	}

	private void buildTabs() {
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		// A pager without an adapter just leaves the strip empty here, whereas the library's
		// setViewPager throws IllegalStateException for it.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int n = 0; n < count; n++) {
			final int position = n;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(n));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Equal shares when the tabs fit; their own widths (scrolling) when they do not.
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		}
		mCurrentPosition = count == 0 ? 0 : Math.min(mPager.getCurrentItem(), count - 1);
		mCurrentOffset = 0f;
		updateSelection();
		invalidate();
	}

	private void updateSelection() {
		int count = mTabsContainer.getChildCount();
		for (int n = 0; n < count; n++) {
			mTabsContainer.getChildAt(n).setSelected(n == mCurrentPosition);
		}
	}

	private void scrollToTab(int position) {
		if (position < 0 || position >= mTabsContainer.getChildCount()) {
			return;
		}
		View tab = mTabsContainer.getChildAt(position);
		smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mTabsContainer.getChildCount();
		if (count == 0 || mCurrentPosition >= count) {
			return;
		}
		View tab = mTabsContainer.getChildAt(mCurrentPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		if (mCurrentOffset > 0f && mCurrentPosition < count - 1) {
			View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
			left = left + (next.getLeft() - left) * mCurrentOffset;
			right = right + (next.getRight() - right) * mCurrentOffset;
		}
		int offsetX = mTabsContainer.getLeft();
		int height = getHeight();
		mPaint.setColor(mIndicatorColor);
		// Only the moving indicator is drawn here; the library also draws a thin full-width
		// underline and dividers between the tabs.
		canvas.drawRect(offsetX + left, height - mIndicatorHeight, offsetX + right, height, mPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mCurrentPosition = position;
			mCurrentOffset = positionOffset;
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			mCurrentPosition = position;
			mCurrentOffset = 0f;
			updateSelection();
			scrollToTab(position);
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
