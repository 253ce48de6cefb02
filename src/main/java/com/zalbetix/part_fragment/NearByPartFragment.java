package com.zalbetix.part_fragment;

/**
 * The nearby screen's merchant list. setSecondGone switches it to a new type (a new city); the
 * list's own onResume (SearchListFragment) then reloads it for the new city.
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
	}
}
