/*
 * Hosts a single list fragment for prize information, tagged "huojiangpart" plus the stored city
 * number. initFragment detaches the current fragment, then either reattaches one already holding
 * the current tag or adds a new HuangJiangListFragment under that tag. This way each city keeps
 * its own fragment instance in the manager. onResume compares the remembered city name with the
 * stored one and rebuilds only when it has changed.
 */
package com.zalbetix.part_activiy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.part_fragment.HuangJiangListFragment;
import com.daldato.citycommercialarea.R;
import com.utils.PerfHelper;

public class HuojiangListActivity extends BaseFragmentActivity {

	public interface resume_up {
		public void up();
	}

	private Fragment frag = null;
	private String type = "";
	/**
	 * Captured when the activity object is created, then refreshed in onResume whenever the stored
	 * city differs.
	 */
	String nowcity = PerfHelper.getStringData("p_city");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main_part_fh);

		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		findViewById(R.id.title_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}

				});
		((TextView) findViewById(R.id.title_title)).setText("获奖信息");
		type = "huojiangpart" + PerfHelper.getStringData("p_city_no");

		initFragment();
	}

	public void initFragment() {
		type = "huojiangpart" + PerfHelper.getStringData("p_city_no");
		Fragment findresult = getSupportFragmentManager().findFragmentByTag(
				type);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// Detaching first keeps only one fragment attached in part_content when switching cities.
		// Detached fragments stay in the manager for later reattachment.
		if (frag != null) {
			fragmentTransaction.detach(frag);
		}
		if (findresult != null) {
			fragmentTransaction.attach(findresult);
			frag = findresult;
			// commitAllowingStateLoss does not throw IllegalStateException when state is already
			// saved, but the change may then be lost on restore.
			fragmentTransaction.commitAllowingStateLoss();// 已有该标签的fragment就重新附加
		} else {
			frag = HuangJiangListFragment.newInstance(type, type);// 否则就新建一个
			fragmentTransaction.add(com.palmtrends.controll.R.id.part_content, frag, type);// 添加并贴上标签
			fragmentTransaction.commitAllowingStateLoss();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	public void things(View view) {

	}

	resume_up upone;

	public void setUp(resume_up ups) {
		upone = ups;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!nowcity.equals(PerfHelper.getStringData("p_city"))) {
			nowcity = PerfHelper.getStringData("p_city");
			initFragment();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
