// Stand-in for the ViewPagerIndicator library's PageIndicator: a view that shows a ViewPager's position and passes
// the pager's page events on to one listener.
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/** Follows this pager (the indicator becomes the pager's page change listener). */
	void setViewPager(ViewPager view);

	/** The listener that gets the pager's page events through the indicator. */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/** Re-reads the pager after its adapter changed. */
	void notifyDataSetChanged();
}
