package com.zalbetix.part_fragment;

/**
 * The nearby screen's merchant list. setSecondGone switches it to a new type (a new city) and
 * reloads.
 */
public class NearByPartFragment extends NearByListFragment {

	public static NearByPartFragment newInstance(String type) {
		NearByPartFragment tf = new NearByPartFragment();
		tf.initType(type, type);
		return tf;
	}

	public void setSecondGone(String type) {
		mOldtype = type;
		mParttype = type;
		// Without a view the list loads with the new type when it is created.
		if (mListview != null) {
			onRefresh();
		}
	}
}
