/*
 * Shows one of three payment screens in a single activity, chosen by the "type" string extra:
 * "zhongduan", "main" or "liusui". onCreate sets the title bar for the chosen mode and then calls
 * the matching init method, which places one fragment in the part_content container. All three
 * init methods share the tag "FavListFragment" and the fields m_list_frag_1 and frag, so a
 * fragment restored under that tag is reused instead of added twice. In "main" mode the right
 * title button launches a new instance of this activity in "liusui" mode.
 */
package com.zalbetix.wxpay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.palmtrends.baseui.BaseActivity;
import com.daldato.citycommercialarea.R;

/**
 * 微信支付界面，根据 type 加载对应的 Fragment
 * 
 */
public class WxPayAllActivity extends BaseActivity {
	/**
	 * Fragment found under the tag or newly built; once non-null it is reused rather than rebuilt.
	 */
	private Fragment m_list_frag_1 = null;
	/**
	 * Fragment last placed in the container; the next init call removes it first.
	 */
	private Fragment frag = null;
	private Fragment mContent;
	private TextView where;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_part_fh);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		// A missing "type" extra returns null and makes this equals call throw.
		if (getIntent().getStringExtra("type").equals("zhongduan")) {
			((TextView) findViewById(R.id.title_title)).setText("查询未绑定终端");
			initFragment();
		} else if (getIntent().getStringExtra("type").equals("main")) {
			((TextView) findViewById(R.id.title_title)).setText("微信支付");
			findViewById(R.id.title_back).setVisibility(View.GONE);
			findViewById(R.id.title_btn_right).setVisibility(View.VISIBLE);
			findViewById(R.id.title_btn_right).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Starts a separate copy of this screen in "liusui" mode, where the
							// right button stays hidden and back is shown.
							Intent intent = new Intent();
							intent.setClass(WxPayAllActivity.this,
									WxPayAllActivity.class);
							intent.putExtra("type", "liusui");
							startActivity(intent);
						}
					});
			((TextView) findViewById(R.id.title_btn_right)).setText("流水查询");
			initFragment_main();
		} else if (getIntent().getStringExtra("type").equals("liusui")) {
			((TextView) findViewById(R.id.title_title)).setText("流水查询");
			findViewById(R.id.title_back).setVisibility(View.VISIBLE);
			initFragment_liusui();
		} else {
			getIntent().getSerializableExtra("type").equals("end");
		}

	}

	public void initFragment() {
		Fragment findresult;
		// Finds a fragment the manager restored under the shared tag after the activity was
		// re-created; the cast below expects this screen's fragment type.
		findresult = getSupportFragmentManager()
				.findFragmentByTag("FavListFragment");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (findresult != null) {

			m_list_frag_1 = (ShangJiaZDID_Fragment) findresult;
		}

		if (m_list_frag_1 == null) {
			// The "id" extra is passed as both arguments.
			m_list_frag_1 = ShangJiaZDID_Fragment.newInstance(getIntent()
					.getStringExtra("id"), getIntent().getStringExtra("id"));
		}
		if (frag != null) {
			ft.remove(frag);
		}
		frag = m_list_frag_1;// 当前页面
		// The fragment is tagged "FavListFragment", the tag looked up above.
		if (findresult == null) { // one restored under the tag (the screen re-created) is in place already
			ft.add(com.palmtrends.controll.R.id.part_content, frag, "FavListFragment");
		}
		// commit schedules the transaction, so the fragment attaches on a later main-thread pass
		// rather than right here.
		ft.commit();
	}

	public void initFragment_main() {
		Fragment findresult;
		findresult = getSupportFragmentManager()
				.findFragmentByTag("FavListFragment");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (findresult != null) {

			m_list_frag_1 = (Main_WX_Pay_Fragment) findresult;
		}

		if (m_list_frag_1 == null) {
			m_list_frag_1 = Main_WX_Pay_Fragment.newInstance("");
		}
		if (frag != null) {
			ft.remove(frag);
		}

		frag = m_list_frag_1;// 当前页面

		if (findresult == null) { // one restored under the tag (the screen re-created) is in place already
			ft.add(com.palmtrends.controll.R.id.part_content, frag, "FavListFragment");
		}
		ft.commit();
	}

	public void initFragment_liusui() {
		Fragment findresult;
		findresult = getSupportFragmentManager()
				.findFragmentByTag("FavListFragment");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (findresult != null) {
			m_list_frag_1 = (ShangJiaLiusui_Fragment) findresult;
		}
		if (m_list_frag_1 == null) {
			m_list_frag_1 = ShangJiaLiusui_Fragment.newInstance("", "");
		}
		if (frag != null) {
			ft.remove(frag);
		}
		frag = m_list_frag_1;// 当前页面
		if (findresult == null) { // one restored under the tag (the screen re-created) is in place already
			ft.add(com.palmtrends.controll.R.id.part_content, frag, "FavListFragment");
		}
		ft.commit();
	}

	/**
	 * Required by BaseActivity; nothing happens on this screen.
	 */
	@Override
	public void things(View v) {

	}

	/**
	 * Both lifecycle overrides only forward to the superclass.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
