/*
 * Lists the parts of one part_type one page at a time from the local part_list table, and opens a
 * tapped part in a web screen. Both data callbacks read only the database, so the list shows just
 * the rows that a part-loading thread has already stored.
 */
package com.zalbetix.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.part_activiy.Part1WebViewActivity;
import com.palmtrends.basefragment.LoadMoreListFragment;
import com.palmtrends.dao.DBHelper;
import com.palmtrends.entity.Data;
import com.palmtrends.entity.part;
import com.daldato.citycommercialarea.R;

/**
 * The parts stored in part_list under one part_type (fetched by GetNearPartThread). A row
 * opens that part's page.
 */
public class PartFragment extends LoadMoreListFragment<part> {

	public static PartFragment newInstance(String type) {
		PartFragment tf = new PartFragment();
		// The same string is used as both type and part type. The database query filters part_list
		// on it.
		tf.initType(type, type);
		return tf;
	}

	@Override
	public View getListItemview(View view, part item, int position) {
		// A recycled row view is reused when one is given; only its title text is set.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_part, null);
		}
		((TextView) view.findViewById(R.id.listitem_title)).setText(item.part_name);
		return view;
	}

	@Override
	public boolean dealClick(part item, int position) {
		if (item == null) {
			return false;
		}
		Intent intent = new Intent();
		intent.setClass(mContext, Part1WebViewActivity.class);
		intent.putExtra("title", item.part_name);
		// The page address is the convenience page URL with the part's part_sa appended directly
		// after it.
		intent.putExtra("url", getString(R.string.citylife_convenience_page_url) + item.part_sa);
		startActivity(intent);
		return true;
	}

	@Override
	public Data getDataFromDB(String type, int page, int count, String parttype) throws Exception {
		Data data = new Data();
		// The offset is page * count. For example, page 2 with count 20 skips 40 rows and returns
		// up to 20.
		data.list.addAll(DBHelper.getDBHelper().select("part_list", part.class, "part_type=?",
				page * count, count, type));
		return data;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		// The parts are already stored; there is nothing to fetch here.
		return getDataFromDB(oldtype, page, count, parttype);
	}
}
