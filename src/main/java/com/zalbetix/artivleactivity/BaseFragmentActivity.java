package com.zalbetix.artivleactivity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the app's fragment screens; layouts route their clicks to things(View).
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	public abstract void things(View v);
}
