/*
 * Hosts a prize list whose type is "yaojiang" followed by the stored user id. That prefix makes
 * HuangJiangListFragment query the user's prize numbers instead of the city's winners.
 */
package com.zalbetix.part_activiy;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.part_fragment.HuangJiangListFragment;
import com.daldato.citycommercialarea.R;
import com.utils.PerfHelper;

/**
 * The logged-in user's prize numbers.
 */
public class YaoJiangListActivity extends BaseFragmentActivity {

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
		((TextView) findViewById(R.id.title_title)).setText("我的奖号");
		if (savedInstanceState == null) {
			// For example, a stored user id of 42 gives the type yaojiang42, which also serves as
			// the fragment tag.
			String type = "yaojiang" + PerfHelper.getStringData("p_user_setting");
			getSupportFragmentManager().beginTransaction()
					.add(R.id.part_content, HuangJiangListFragment.newInstance(type, type), type)
					.commit();
		}
	}

	public void things(View v) {
	}
}
