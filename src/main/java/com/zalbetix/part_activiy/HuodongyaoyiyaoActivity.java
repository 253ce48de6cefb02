/*
 * Shows the details of one event passed in the "item" intent extra and lets the user start it.
 * onCreate reads the item and builds a Volley queue and image loader before calling initViews,
 * which needs both and expects item to be set. initViews loads the item's icon into the header and
 * fills four text views from the item's fields. Both click listeners route through things, which
 * either closes the screen or, for the yaoyiyao button, opens YaoYiYaoActivity for a logged-in
 * non-guest user and the login dialog activity otherwise.
 */
package com.zalbetix.part_activiy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.palmtrends.baseui.BaseActivity;
import com.palmtrends.entity.Listitem;
import com.daldato.citycommercialarea.R;
import com.utils.PerfHelper;
import com.volley.msg.BitmapCache;

public class HuodongyaoyiyaoActivity extends BaseActivity {

	Listitem item;
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shouye_yaoyiyao);
		if (getIntent().getExtras() != null) {
			item = (Listitem) getIntent().getExtras().get("item");
		}
		mQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		initViews();
	}

	public void initViews() {

		ImageView headicon = (ImageView) findViewById(R.id.yaojiang_head);
		// Icons of ten characters or fewer are skipped, leaving the layout's own image. Otherwise
		// the listener shows gengduo_bg_img while loading and on error.
		if (item.icon != null && item.icon.length() > 10) {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					headicon, R.drawable.gengduo_bg_img,
					R.drawable.gengduo_bg_img);
			mImageLoader.get(item.icon, listener);
		}

		TextView kaijiang_time = (TextView) findViewById(R.id.kaijiang_time);
		TextView huodong_time = (TextView) findViewById(R.id.huodong_time);
		TextView huodong_guize = (TextView) findViewById(R.id.huodong_guize);
		TextView huodong_jiangping = (TextView) findViewById(R.id.huodong_jiangping);
		// item.other is shown on its own here and again as the end of the period text, which reads
		// from u_date to other.
		kaijiang_time.setText(item.other);
		huodong_time.setText("从" + item.u_date + "至" + item.other);
		huodong_guize.setText(item.other1);
		huodong_jiangping.setText(item.other2);

		this.findViewById(R.id.title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						things(v);
					}
				});
		this.findViewById(R.id.yaoyiyao_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						things(v);
					}
				});
	}

	@Override
	public void things(View view) {

		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.yaoyiyao_btn:
			// Both checks must hold: the login flag is true and the stored user setting is not the
			// guest label "游客".
			if (PerfHelper.getBooleanData("p_user_login")
					&& !PerfHelper.getStringData("p_user_setting").equals("游客")) {
				Intent intent = new Intent();
				intent.setClass(this, YaoYiYaoActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, Login_dailog_Activity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
