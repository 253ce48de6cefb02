/*
 * Flattens several titled child adapters into one list where each category shows a header row
 * followed by its child's rows. getCount, getItem, getItemViewType and getView walk the categories
 * in insertion order, subtracting each block's size (child count plus one) until the position
 * falls inside a block. View type 0 is kept for headers, and each child's types are shifted past
 * those of earlier categories so recycled views never mix between children. Subclasses build
 * header views through getTitleView.
 */
package com.zalbetix.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CategoryAdapter extends BaseAdapter {
	private List<Category> categories = new ArrayList<Category>();

	public void addCategory(String title, Adapter adapter) {
		categories.add(new Category(title, adapter));
	}

	@Override
	public int getCount() {
		int total = 0;

		for (Category category : categories) {
			// Each category adds its child rows plus one header row; children with 2 and 3 items
			// give a total of 7.
			total += category.getAdapter().getCount() + 1;
		}

		return total;
	}

	@Override
	public Object getItem(int position) {
		// A position past the last block leaves this null.
		Object item = null;

		for (Category category : categories) {
			if (position == 0) {
				item = category;
				break;
			} else {
				int size = category.getAdapter().getCount() + 1;

				if (position < size) {
					item = category.getAdapter().getItem(position - 1);
					break;
				} else {
					position -= size;
				}
			}
		}

		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Starts at 1 for the header type 0 shared by all categories.
		int total = 1;

		for (Category category : categories) {
			total += category.getAdapter().getViewTypeCount();
		}

		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = 1;
		int result = -1;

		for (Category category : categories) {
			if (position == 0) {
				result = 0;
				break;
			} else {
				int size = category.getAdapter().getCount() + 1;

				if (position < size) {
					// With two categories of 2 and 3 items, each with one type, position 4 skips
					// the first block (size 3) to become 1 with typeOffset 2, so the result is 2
					// plus the child's type 0.
					result = typeOffset + category.getAdapter()
							.getItemViewType(position - 1);
					break;
				} else {
					position -= size;
					typeOffset += category.getAdapter().getViewTypeCount();
				}
			}
		}

		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		int categoryIndex = 0;

		for (Category category : categories) {
			if (position == 0) {
				view = getTitleView(category.getTitle(), categoryIndex,
						convertView, parent);
				break;
			} else {
				int size = category.getAdapter().getCount() + 1;

				if (position < size) {
					// Because each child's types have their own range, a recycled convertView
					// given here came from the same child type.
					view = category.getAdapter().getView(position - 1,
							convertView, parent);
					break;
				} else {
					position -= size;
				}
			}

			categoryIndex++;
		}

		return view;
	}

	protected abstract View getTitleView(String title, int index,
			View convertView, ViewGroup parent);
}
