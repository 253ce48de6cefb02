/*
 * Pairs a section title with the Adapter holding that section's rows; both are fixed at
 * construction.
 */
package com.zalbetix.view;

import android.widget.Adapter;

/**
 * One titled section of a CategoryAdapter.
 */
public class Category {
	private String title;
	private Adapter adapter;

	public Category(String title, Adapter adapter) {
		this.title = title;
		this.adapter = adapter;
	}

	public String getTitle() {
		return title;
	}

	public Adapter getAdapter() {
		return adapter;
	}
}
