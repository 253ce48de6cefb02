/*
 * Shows the nearby list for the city stored in preferences and opens a city picker from the title
 * bar. initFragment attaches one NearByPartFragment tagged by the city number, reusing one already
 * restored under that tag. onResume compares the stored city name with the one last seen and, when
 * it has changed, passes the new city's tag to that fragment.
 */
package com.zalbetix.part_activiy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.part_fragment.NearByPartFragment;
import com.daldato.citycommercialarea.R;
import com.utils.PerfHelper;

public class NearListTestActivity extends BaseFragmentActivity {

	private Fragment mContent;
	private TextView where;
	private Fragment m_list_frag_1 = null;
	private Fragment m_list_frag_2 = null;
	private Fragment frag = null;
	private String type = "";
	/**
	 * Read when the activity is constructed; onResume compares against it and updates it.
	 */
	String nowcity = PerfHelper.getStringData("p_city");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_part_ac);
		findViewById(R.id.title_back).setVisibility(View.GONE);
		findViewById(R.id.title_btn_right).setVisibility(View.VISIBLE);
		// Opens CityListActivity; onResume rereads the city preference when this screen comes
		// back.
		findViewById(R.id.title_btn_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(NearListTestActivity.this, CityListActivity.class);
				startActivity(intent);
			}
		});
		((TextView) findViewById(R.id.title_title)).setText("附近");
		initFragment();
	}

	public void initFragment() {
		// Tag example: a "p_city_no" of "12" gives "nearbypart12", and onResume builds the same
		// form for a new city.
		type = "nearbypart" +PerfHelper.getStringData("p_city_no");
		Fragment findresult = getSupportFragmentManager().findFragmentByTag(type);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (findresult != null) {
			m_list_frag_1 = (NearByPartFragment) findresult;
		}
		if (m_list_frag_1 == null) {
			m_list_frag_1 = NearByPartFragment.newInstance(type);
		}

		// frag is null on the first call, so the removal only matters when initFragment runs
		// again.
		if (frag != null) {
			fragmentTransaction.remove(frag);
		}
		frag = m_list_frag_1; // 插入碎片
		if (findresult == null) { // one restored under the tag (the screen re-created) is in place already
			fragmentTransaction.add(com.palmtrends.controll.R.id.part_content, frag, type);
		}
		fragmentTransaction.commit();
	}

	public void things(View v) {
	}
	@Override
	protected void onResume() {
		super.onResume();
		((TextView)findViewById(R.id.title_btn_right)).setText(PerfHelper.getStringData("p_city"));
		// Only a changed city name triggers the update, so coming back with the same city keeps
		// the list as it is.
		if(!nowcity.equals(PerfHelper.getStringData("p_city"))){
			nowcity=PerfHelper.getStringData("p_city");
			((NearByPartFragment)m_list_frag_1).setSecondGone("nearbypart" +PerfHelper.getStringData("p_city_no"));
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
}
