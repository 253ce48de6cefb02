/*
 * Each UI method runs its work through runOnMain, so worker threads can call them directly. Only
 * one progress dialog is tracked, in a static field: each show replaces the previous dialog and
 * dismiss clears it. Toasts take ShareApplication.share as their context, not a caller's context,
 * so they need no activity.
 */
package com.palmtrends.loadimage;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.palmtrends.app.ShareApplication;

/**
 * Toasts, the progress dialog and small checks; every method may be called from any thread.
 */
public class Utils {
	/** A handler on the main thread. */
	public static Handler h = new Handler(Looper.getMainLooper());

	/**
	 * The dialog now tracked; the methods here read and write it only inside runnables run on the
	 * main thread, so it needs no locking.
	 */
	private static ProgressDialog progressDialog;

	/** Runs r now when on the main thread, else posts it there. */
	static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			h.post(r);
		}
	}

	public static void showToast(final String msg) {
		runOnMain(new Runnable() {
			public void run() {
				Toast.makeText(ShareApplication.share, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(final int resId) {
		runOnMain(new Runnable() {
			public void run() {
				Toast.makeText(ShareApplication.share, ShareApplication.share.getString(resId),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showProcessDialog(final Context context, final String msg) {
		runOnMain(new Runnable() {
			public void run() {
				// Closing first makes a second show replace the earlier dialog instead of leaving
				// it on screen with no reference to dismiss it by.
				closeDialog();
				try {
					ProgressDialog pd = new ProgressDialog(context);
					pd.setMessage(msg);
					pd.setIndeterminate(true);
					pd.setCancelable(true);
					pd.show();
					// Stored only after show succeeds, so a failed show leaves the field null.
					progressDialog = pd;
				} catch (Exception e) {
					// the window is gone (activity finished)
					e.printStackTrace();
				}
			}
		});
	}

	public static void dismissProcessDialog() {
		runOnMain(new Runnable() {
			public void run() {
				closeDialog();
			}
		});
	}

	static void closeDialog() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even when dismiss throws, so the next call does not retry a dialog whose
			// window is gone.
			progressDialog = null;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is still connecting, counts as unavailable.
		return info != null && info.isConnected();
	}

	/** Action bars exist from Android 3.0 on. */
	public static boolean hasActionBar() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
