/*
 * Shows the app's label and its version name from PackageManager under a title bar whose back
 * button closes the screen through things.
 */
package com.zalbetix.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.palmtrends.baseui.BaseActivity;
import com.daldato.citycommercialarea.R;

/**
 * The app's name and version, read from PackageManager.
 */
public class Version extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_title)).setText("版本信息");
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				things(v);
			}
		});

		PackageManager pm = getPackageManager();
		((TextView) findViewById(R.id.version_name)).setText(getApplicationInfo().loadLabel(pm));
		// Starts empty, so the line reads "版本 " with nothing after it when the lookup fails or
		// versionName is null.
		String versionName = "";
		try {
			// Flag 0 asks for no extra package data; only versionName is read.
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			if (info.versionName != null) {
				versionName = info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.version_code)).setText("版本 " + versionName);
	}

	@Override
	public void things(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}
}
