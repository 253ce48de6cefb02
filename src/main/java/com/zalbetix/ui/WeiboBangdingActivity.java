/*
 * Loads the sign-in page for the platform named by the "sname" extra (sina by default) in a
 * WebView with JavaScript on. Every address the WebView is about to open or starts loading passes
 * through handleRedirect. Once an address carries an access_token, the part after '#' or '?' is
 * parsed into key/value pairs, and the token and user fields go into that platform's preferences.
 * The screen then closes. The done flag makes later matching callbacks report the address as
 * handled without storing again.
 */
package com.zalbetix.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.palmtrends.baseui.BaseActivity;
import com.palmtrends.loadimage.Utils;
import com.daldato.citycommercialarea.R;
import com.utils.PerfHelper;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import sina_weibo.Util;

/**
 * Binds a weibo account ("sname" = sina or qq): the platform's sign-in page in a WebView. The
 * redirect that carries access_token (after '#' or '?') is stored where ST_ShareManager reads it.
 */
public class WeiboBangdingActivity extends BaseActivity {
	String sname;
	WebView webview;
	/**
	 * Set after the first token is stored; both WebView callbacks can see the same redirect, and
	 * later calls only return true.
	 */
	boolean done = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_bangding);
		sname = getIntent().getStringExtra("sname");
		if (sname == null) {
			sname = "sina";
		}
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_title)).setText("qq".equals(sname) ? "绑定腾讯微博" : "绑定新浪微博");
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				things(v);
			}
		});

		webview = (WebView) findViewById(R.id.weibo_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from navigating to the token address.
				return handleRedirect(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (handleRedirect(url)) {
					// Catches token addresses that were not intercepted before loading; the load
					// is stopped so the page is never shown.
					view.stopLoading();
					return;
				}
				super.onPageStarted(view, url, favicon);
			}
		});
		// The platform name is appended directly to the authorization URL resource.
		webview.loadUrl(getString(R.string.citylife_weibo_auth_url) + sname);
	}

	/**
	 * Stores the token of a redirect that carries one and closes the screen. Returns false for any
	 * other address (the WebView loads it).
	 */
	boolean handleRedirect(String url) {
		if (url == null || !url.contains("access_token=")) {
			return false;
		}
		if (done) {
			return true;
		}
		// A fragment wins over a query: for "cb?x=1#access_token=t&name=n" the pairs are read
		// after '#'. With neither sign present, start is -1 and the whole address is split.
		int start = url.indexOf('#');
		if (start < 0) {
			start = url.indexOf('?');
		}
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : url.substring(start + 1).split("&")) {
			int eq = pair.indexOf('=');
			// Pieces with no '=' or an empty key are skipped, and a repeated key keeps its last
			// value.
			if (eq > 0) {
				String key = pair.substring(0, eq);
				String value = pair.substring(eq + 1);
				try {
					// A value that fails to decode is kept as it came.
					value = URLDecoder.decode(value, "UTF-8");
				} catch (Exception e) {
				}
				values.put(key, value);
			}
		}
		String token = values.get("access_token");
		// An empty token lets the WebView load the address, and done stays false, so a later
		// redirect can still bind.
		if (token == null || token.equals("")) {
			return false;
		}
		String name = values.containsKey("name") ? values.get("name") : "";
		if ("qq".equals(sname)) {
			// The QQ token goes to sina_weibo.Util's persistent store and the name to TX_NAME; no
			// expiry is kept for this platform.
			Util.saveSharePersistent(this, "ACCESS_TOKEN", token);
			PerfHelper.setInfo("TX_NAME", name);
		} else {
			long expires = 0;
			try {
				// A missing or non-numeric expires_in leaves 0, so the stored expiry is the
				// current second.
				expires = Long.parseLong(values.get("expires_in"));
			} catch (Exception e) {
			}
			PerfHelper.setInfo("SINA_ACCESS_TOKEN", token);
			PerfHelper.setInfo("SINA_UID", values.containsKey("uid") ? values.get("uid") : "");
			// An int of seconds since 1970, the type ST_ShareManager and SinaWeiboUtil use for this key.
			long end = System.currentTimeMillis() / 1000L + expires;
			// Clamped before the cast, so an expires_in big enough to pass Integer.MAX_VALUE is
			// capped there and cannot wrap to a negative time.
			PerfHelper.setInfo("SINA_EXPIRES_TIME", (int) Math.min(end, Integer.MAX_VALUE));
			PerfHelper.setInfo("SINA_USER_NAME", name);
		}
		// Set before finish, so a callback arriving while the screen closes returns early.
		done = true;
		Utils.showToast("绑定成功");
		finish();
		return true;
	}

	@Override
	public void things(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}
}
