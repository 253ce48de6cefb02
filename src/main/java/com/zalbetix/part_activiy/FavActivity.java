/*
 * Puts the favourites list into the part_content container under a title bar whose back button
 * closes the screen.
 */
package com.zalbetix.part_activiy;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.part_fragment.SearchListFragment;
import com.daldato.citycommercialarea.R;

/**
 * The stored favourites (SearchListFragment with the "FAV_TAG" type).
 */
public class FavActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_part_fh);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_title)).setText("我的收藏");
		// This runs only on first creation. After a restore, the fragment manager re-adds the
		// fragment tagged FAV_TAG by itself, so adding it again would stack a second list.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.part_content, SearchListFragment.newInstance("FAV_TAG", "FAV_TAG"), "FAV_TAG")
					.commit();
		}
	}

	public void things(View v) {
	}
}
