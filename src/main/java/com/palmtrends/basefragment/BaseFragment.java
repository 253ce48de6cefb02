package com.palmtrends.basefragment;

import android.support.v4.app.Fragment;

/**
 * A fragment that shows one type of content (mOldtype) of a part (mParttype).
 */
public abstract class BaseFragment<T> extends Fragment {
	public String mOldtype = "";
	public String mParttype = "";

	public void initType(String type, String partType) {
		mOldtype = type == null ? "" : type;
		mParttype = partType == null ? "" : partType;
	}
}
