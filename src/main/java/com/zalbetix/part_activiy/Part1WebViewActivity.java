/*
 * Displays a web page whose address and title come from the intent extras "url" and "title".
 * findview sets up the WebView for zoomable, fit-to-width pages with JavaScript and DOM storage
 * and no caching. It keeps link navigation inside the view and cancels loads that hit a
 * certificate error. The back key walks back through the page history before leaving the screen.
 */
package com.zalbetix.part_activiy;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.palmtrends.baseui.BaseActivity;
import com.palmtrends.entity.Listitem;
import com.daldato.citycommercialarea.R;

public class Part1WebViewActivity extends BaseActivity {
	public WebView mwebview;
	ScrollView mDampView;
	Listitem item;
	ImageView headview;
	TextView title;
	WebViewClient client;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_part1);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		findview();
	}

	public void findview() {
		title = (TextView) findViewById(R.id.title_text);
		// A missing "title" extra leaves the title empty.
		title.setText(getIntent().getStringExtra("title"));
		mwebview = (WebView) findViewById(com.palmtrends.wb.R.id.webview);
		WebSettings ws = mwebview.getSettings();
		ws.setBuiltInZoomControls(true);
		ws.setSupportZoom(true);
		// A wide viewport together with overview mode opens a page laid out for a wider screen
		// zoomed out to fit the width.
		ws.setUseWideViewPort(true);
		ws.setJavaScriptEnabled(true);
		ws.setLoadWithOverviewMode(true);
		int screenDensity = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 适应内容大小
		ws.setDefaultTextEncodingName("utf-8");// 设置默认为utf-8
		// No-cache loading together with a disabled, zero-size app cache makes every visit fetch
		// the page from the network.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setAppCacheMaxSize(0);
		ws.setAppCacheEnabled(false);
		ws.setDomStorageEnabled(true);
		mwebview.requestFocus();
		client = new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads the clicked link in this same WebView, so navigation does not leave the
				// screen for an external browser.
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling refuses any page whose certificate fails validation, so that page
				// stays unloaded.
				handler.cancel();
			}
		};
		mwebview.setWebViewClient(client);
		mwebview.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes one page back while there is history; on the first page it falls through to
		// the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mwebview.canGoBack()) {
			mwebview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	@Override
	public void things(View v) {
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
