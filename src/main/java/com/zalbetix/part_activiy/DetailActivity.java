/*
 * Shows the merchant passed in the intent and loads its logo through the shared image worker. The
 * title, icon and favourite clicks are routed into things. A tap on the icon opens a picture
 * screen, and the favourite button checks listitemfa by n_mark before inserting the item.
 */
package com.zalbetix.part_activiy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbetix.ui.PicInfoActivity;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.baseui.BaseActivity;
import com.palmtrends.dao.DBHelper;
import com.palmtrends.entity.Listitem;
import com.palmtrends.loadimage.Utils;
import com.daldato.citycommercialarea.R;

/**
 * One merchant: the "item" extra (Listitem) with its address, phone, offer and description. The
 * button stores it as a favourite in listitemfa, once per n_mark.
 */
public class DetailActivity extends BaseActivity {
	/**
	 * Never null after onCreate: a missing extra is replaced by an empty Listitem.
	 */
	Listitem item;
	ImageView icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		item = (Listitem) getIntent().getSerializableExtra("item");
		if (item == null) {
			item = new Listitem();
		}
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		// An explicit title extra takes precedence over the item's own title.
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.title_title)).setText(title != null ? title : item.title);

		icon = (ImageView) findViewById(R.id.detail_icon);
		((TextView) findViewById(R.id.detail_address)).setText(item.address);
		((TextView) findViewById(R.id.detail_phone)).setText(item.phone);
		((TextView) findViewById(R.id.detail_preferential)).setText(item.preferential);
		((TextView) findViewById(R.id.detail_des)).setText(item.des);

		// Same rule as the list rows: an icon of 10 characters or fewer means no picture.
		if (item.icon != null && item.icon.length() > 10) {
			ShareApplication.mImageWorker.loadImage(item.icon, icon);
		} else {
			icon.setImageResource(R.drawable.default_picture);
		}

		// One listener forwards all three views to things, which switches on the view id.
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				things(v);
			}
		};
		findViewById(R.id.title_back).setOnClickListener(listener);
		findViewById(R.id.detail_fav).setOnClickListener(listener);
		icon.setOnClickListener(listener);
	}

	@Override
	public void things(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.detail_icon:
			// This is the same icon-length rule as in onCreate, so a tap on the default picture
			// does nothing.
			if (item.icon != null && item.icon.length() > 10) {
				Intent intent = new Intent();
				intent.setClass(this, PicInfoActivity.class);
				intent.putExtra("item", item);
				startActivity(intent);
			}
			break;
		case R.id.detail_fav:
			// The lookup and the stored row are both keyed by n_mark, so getMark is called first
			// when n_mark is null or empty.
			if (item.n_mark == null || item.n_mark.equals("")) {
				item.getMark();
			}
			DBHelper db = DBHelper.getDBHelper();
			// A non-null result means a row with this n_mark is already stored, so the item is
			// never inserted twice.
			if (db.select("listitemfa", "n_mark", "n_mark=?", new String[] { item.n_mark }) != null) {
				Utils.showToast("已收藏");
			} else {
				try {
					// An insert error is caught and reported with a toast instead of ending the
					// screen.
					db.insertObject(item, "listitemfa");
					Utils.showToast("收藏成功");
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToast("收藏失败");
				}
			}
			break;
		default:
			break;
		}
	}
}
