/*
 * Checks the manifest and the application at start. The Application is CityLifeApplication, and a
 * positive screen width is already stored. Exactly four activities of this package answer MAIN
 * with the LAUNCHER category, and each of the four expected screens is among them.
 */
package com.daldato.citycommercialarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.utils.PerfHelper;
import com.zalbetix.entity.CityLifeApplication;
import com.zalbetix.part_activiy.ConvenienceActivity;
import com.zalbetix.part_activiy.NearListTestActivity;
import com.zalbetix.part_activiy.ProfessionalmarketActivity;
import com.zalbetix.ui.SettingActivty;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The start: the manifest declares the four launcher screens and the Application (each screen's own test opens it). */
public class LaunchersTest extends AppTest {

	@Test
	public void manifestDeclaresTheFourLaunchersAndTheApplication() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CityLifeApplication);
		// A positive stored width shows the preferences were filled before any screen opened.
		assertTrue(PerfHelper.getIntData(PerfHelper.P_PHONE_W) > 0);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<String> found = new ArrayList<String>();
		for (ResolveInfo ri : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
			found.add(ri.activityInfo.name);
		}
		assertTrue(found.contains(ProfessionalmarketActivity.class.getName()));
		assertTrue(found.contains(NearListTestActivity.class.getName()));
		assertTrue(found.contains(ConvenienceActivity.class.getName()));
		assertTrue(found.contains(SettingActivty.class.getName()));
		// The count check makes sure there is no fifth launcher besides the four named.
		assertEquals(4, found.size());
	}
}
