/*
 * Launches screens to look at rather than to check. It optionally selects a city by its -Dcity
 * number and loads that city's nearby parts. Then, for each launcher class or the single -Dscreen
 * class, it builds the activity with the -Dextras values, lets it run for -Dwait milliseconds,
 * prints the texts in its window and saves a PNG of that window.
 */
package com.daldato.citycommercialarea;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, the app's host here (see README): each launcher screen, or the one named by
 * -Dscreen=Class (extras by -Dextras=k=v,k=v; city by -Dcity=number), with the server stand-in up. Prints the texts the
 * screen shows and writes target/screens/<screen>.png. Not part of the test run (excluded in the pom).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
	static final String[] LAUNCHERS = { "com.zalbetix.part_activiy.ProfessionalmarketActivity",
			"com.zalbetix.part_activiy.NearListTestActivity", "com.zalbetix.part_activiy.ConvenienceActivity",
			"com.zalbetix.ui.SettingActivty" };

	@Test
	public void start() throws Exception {
		String city = System.getProperty("city", "");
		if (city.length() > 0) {
			android.content.res.Resources res = org.robolectric.RuntimeEnvironment.getApplication().getResources();
			String[] names = res.getStringArray(R.array.city_names);
			String[] numbers = res.getStringArray(R.array.city_numbers);
			// Names and numbers are matched by index; a number not in the list leaves the city
			// unset, and run() does the part download on this thread rather than a new one.
			for (int i = 0; i < numbers.length; i++) {
				if (numbers[i].equals(city)) {
					city(names[i], numbers[i]);
					new com.zalbetix.part_asynctask.GetNearPartThread(new android.os.Handler(android.os.Looper.getMainLooper())).run();
				}
			}
		}
		String screen = System.getProperty("screen", "");
		for (String name : screen.length() == 0 ? LAUNCHERS : new String[] { screen }) {
			show(name);
		}
	}

	void show(String name) throws Exception {
		Class<?> cls = findClass(name);
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls);
		String extras = System.getProperty("extras", "");
		// Each comma-separated piece is split at its first =, so a=b=c gives key a and value b=c;
		// pieces without = are skipped, including the one empty piece when no extras are given.
		for (String kv : extras.split(",")) {
			if (kv.contains("=")) {
				intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
			}
		}
		@SuppressWarnings("unchecked")
		final Activity a = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
		// Lets the screen run for the wait (3000 ms by default), calling waitUntil every 50 ms
		// with a condition that already holds.
		long end = System.currentTimeMillis() + Long.getLong("wait", 3000);
		while (System.currentTimeMillis() < end) {
			waitUntil(() -> true);
			Thread.sleep(50);
		}
		View root = a.getWindow().getDecorView();
		System.out.println("== " + cls.getSimpleName() + ": " + texts(root));
		// A window not yet laid out has zero size, so 480 by 800 is used instead.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screens/" + cls.getSimpleName() + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fo = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
		}
		System.out.println("== screenshot " + out.getAbsolutePath());
	}

	/**
	 * A dotted name is taken as fully qualified; otherwise the packages are tried in order, the
	 * first match wins, and the bare name is thrown if none has it.
	 */
	static Class<?> findClass(String name) throws ClassNotFoundException {
		if (name.contains(".")) {
			return Class.forName(name);
		}
		for (String pkg : new String[] { "com.zalbetix.part_activiy.", "com.zalbetix.ui.", "com.zalbetix.setting.",
				"com.zalbetix.wxpay.", "com.example.qr_codescan." }) {
			try {
				return Class.forName(pkg + name);
			} catch (ClassNotFoundException e) {
				// next package
			}
		}
		throw new ClassNotFoundException(name);
	}
}
