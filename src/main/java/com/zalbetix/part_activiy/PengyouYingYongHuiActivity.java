/*
 * Shows a search screen with the bottom bar hidden and a back button that finishes the activity.
 * After a 200 ms delay it puts one search-result list fragment, tagged "findresult", into the
 * part_content container. The "name" intent extra is passed to that fragment as both of its
 * arguments.
 */
package com.zalbetix.part_activiy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.part_fragment.SearchYingYongHuiListFragment;
import com.palmtrends.entity.Listitem;
import com.palmtrends.loadimage.Utils;
import com.daldato.citycommercialarea.R;

public class PengyouYingYongHuiActivity extends BaseFragmentActivity{ 
	private Fragment m_list_frag_1 = null;
	private Fragment frag = null; 
	public String id = "";
	public String name = "";
	
	private Listitem z_item = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_part_zixun);
		name = getIntent().getStringExtra("name");
		findViewById(R.id.rl_bottom).setVisibility(View.GONE);
		((TextView)findViewById(R.id.title_title)).setText("搜索");
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initFragment();
	}
	public void things(View view) {
		
	}
	
	
	
	/**
	 * Reuses a fragment already tagged "findresult", such as one restored with the activity, by
	 * re-attaching it instead of adding another, so repeated calls never stack copies. Any
	 * fragment held in frag is detached first. commitAllowingStateLoss lets the commit succeed
	 * even if the state was saved during the 200 ms delay.
	 */
	public void initFragment() { 
			Utils.h.postDelayed(new Runnable() {
				@Override
				public void run() {
					final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
					Fragment findresult = getSupportFragmentManager().findFragmentByTag("findresult");
					if (frag != null) {
						fragmentTransaction.detach(frag);
					}
					if (findresult != null) {
						fragmentTransaction.attach(findresult);
						frag = findresult;
						fragmentTransaction.commitAllowingStateLoss();
					} else {
						frag = SearchYingYongHuiListFragment.newInstance(name, name); 
						fragmentTransaction.add(com.palmtrends.controll.R.id.part_content, frag, "findresult");
						fragmentTransaction.commitAllowingStateLoss();
					}
				}
			}, 200);
	}
	

}
