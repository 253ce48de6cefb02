package com.zalbetix.part_fragment;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The suggestion list of the market search box.
 */
public class TestAdapter<T> extends ArrayAdapter<T> {

	public TestAdapter(Context context, int resource, T[] objects) {
		super(context, resource, objects);
	}
}
