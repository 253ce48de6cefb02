package com.daldato.citycommercialarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.palmtrends.app.ShareApplication;
import com.utils.PerfHelper;
import com.zalbetix.entity.CityLifeApplication;
import com.zalbetix.part_activiy.ConvenienceActivity;
import com.zalbetix.part_activiy.NearListTestActivity;
import com.zalbetix.part_activiy.ProfessionalmarketActivity;
import com.zalbetix.ui.SettingActivty;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: the four launcher screens open with the manifest's Application and the real resources. */
public class LaunchersTest extends AppTest {

	@Test
	public void manifestDeclaresTheFourLaunchersAndTheApplication() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CityLifeApplication);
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
		assertEquals(4, found.size());
	}

	@Test
	public void eachLauncherOpensWithItsViews() {
		city("青岛", "12");
		Activity market = Robolectric.buildActivity(ProfessionalmarketActivity.class).setup().get();
		assertEquals("青岛", ((TextView) market.findViewById(R.id.title_back)).getText().toString());
		Activity near = Robolectric.buildActivity(NearListTestActivity.class).setup().get();
		assertEquals("附近", ((TextView) near.findViewById(R.id.title_title)).getText().toString());
		Activity conv = Robolectric.buildActivity(ConvenienceActivity.class).setup().get();
		assertEquals("便民", ((TextView) conv.findViewById(R.id.title_title)).getText().toString());
		Activity more = Robolectric.buildActivity(SettingActivty.class).setup().get();
		assertEquals("更多", ((TextView) more.findViewById(R.id.title_title)).getText().toString());
		assertEquals("登录", ((TextView) more.findViewById(R.id.setting_user_send)).getText().toString());
	}
}
