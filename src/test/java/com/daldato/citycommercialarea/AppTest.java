/*
 * Base for the Robolectric tests. Before each test it starts one CityLifeServer on a free port and
 * sets http.proxyHost and http.proxyPort to it, so the app's HTTP requests reach that server.
 * waitUntil runs the main looper while background threads work. Smaller helpers set the city, mark
 * a user logged in, read the next started activity and collect the visible texts under a view.
 */
package com.daldato.citycommercialarea;

import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

import stubserver.CityLifeServer;

/** Common ground of the app's tests: the server stand-in on loopback, reached through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static, so a single server serves every test class in the same JVM.
	 */
	static CityLifeServer server;

	@Before
	public void upServer() {
		if (server == null) {
			// Port 0 lets the system choose a free port, which port() reads back.
			server = CityLifeServer.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// Empty, so no host, loopback included, bypasses the proxy.
		System.setProperty("http.nonProxyHosts", "");
	}

	/** Runs the main looper until the condition holds (background threads and tasks keep going meanwhile). */
	public static void waitUntil(Callable<Boolean> cond) {
		// Gives the condition 15 seconds before the test fails.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!cond.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				// idle() runs posted main-thread work such as AsyncTask results, and the sleep
				// gives background threads time.
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		} catch (RuntimeException | AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// One more idle after success runs anything posted along with the last change.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	public static void city(String name, String no) {
		PerfHelper.setInfo("p_city", name);
		PerfHelper.setInfo("p_city_no", no);
	}

	public static void loggedIn(String userId) {
		PerfHelper.setInfo("p_user_login", true);
		PerfHelper.setInfo("p_user_setting", userId);
	}

	/** The activity class of the next started intent, or null. */
	public static String nextStarted() {
		Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Null both when nothing was started and when the intent names no component.
		return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
	}

	/** Every shown text under a view. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Views that are not visible are skipped, together with all their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out of the list.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
