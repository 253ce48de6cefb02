package com.palmtrends.baseui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the app's screens; layouts route their clicks to things(View) (android:onClick="things").
 */
public abstract class BaseActivity extends FragmentActivity {
	public abstract void things(View v);
}
