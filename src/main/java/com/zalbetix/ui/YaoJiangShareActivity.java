/*
 * Loads the page given by the "url" intent extra into a WebView with JavaScript, database and DOM
 * storage turned on. Below it, one button leads to the shake screen or to login, and another
 * closes the screen. Both buttons get their own listeners here, and things() is left empty.
 */
package com.zalbetix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;

import com.zalbetix.part_activiy.Login_dailog_Activity;
import com.zalbetix.part_activiy.YaoYiYaoActivity;
import com.palmtrends.baseui.BaseActivity;
import com.daldato.citycommercialarea.R;
import com.utils.PerfHelper;

public class YaoJiangShareActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yajiang);
		url=getIntent().getStringExtra("url");
		mWebView =(WebView)findViewById(com.palmtrends.wb.R.id.webview);
		// The settings are applied before loadUrl, so the first page load already has JavaScript,
		// database and DOM storage.
		mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.loadUrl(url);
        findViewById(R.id.yaoyiyao_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only logged-in users whose p_user_setting is not "游客" reach the shake screen;
				// everyone else is sent to the login screen.
				if(PerfHelper.getBooleanData("p_user_login")&&!PerfHelper.getStringData("p_user_setting").equals("游客")){
					Intent intent = new Intent();
					intent.setClass(YaoJiangShareActivity.this, YaoYiYaoActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(YaoJiangShareActivity.this, Login_dailog_Activity.class);
					startActivity(intent);
				}
			}
		});
        // The title back button only finishes this activity; the page state is not saved anywhere.
        findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public void things(View v) {
		
	}
	private WebView mWebView;
	private String url;
}
