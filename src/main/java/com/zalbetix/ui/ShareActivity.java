/*
 * An activity with no title bar that sets no layout and whose things() handler does nothing.
 */
package com.zalbetix.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.palmtrends.baseui.BaseActivity;

public class ShareActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void things(View v) {
		
	}

}
