package com.dortaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortaren.model.Global;
import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/** Discover nearby, from the home screen's Discover button, against the backend. */
public class DiscoverTest extends AppTestBase {

	/** Seeds the device's own profile and users around it (one degree of latitude is 69 miles). */
	private void seedNearby() throws Exception {
		seedPopular();
		ParseObject me = seedUser("me", 25, true, 0, LAT, LNG);
		Global.setLoginInfo(app, true, me.getObjectId(), "me", "hi", "25", true);
		// 0.1 degree of latitude is 6.9 miles, inside the default 45.
		seedUser("nearwoman", 22, false, 0, LAT + 0.1, LNG); // 7 miles
		seedUser("nearman", 27, true, 0, LAT - 0.2, LNG); // 14 miles
		seedUser("farwoman", 20, false, 0, LAT + 1.0, LNG); // 69 miles
		// Age 40 is above the default range; youngman's 17 is below it.
		seedUser("oldwoman", 40, false, 0, LAT + 0.1, LNG);
		seedUser("youngman", 17, true, 0, LAT, LNG + 0.1);
	}

	/** Usernames the list shows, leaving out the popular users it may feature. */
	static Set<String> shown(AppTestBase test) {
		Set<String> names = new TreeSet<String>();
		// Starts at 1 to skip the first row, which has no user.
		for (int i = 1; i < test.adapter().getCount(); i++) {
			TextView title = test.row(i).findViewById(R.id.tvTitle);
			if (title != null && !title.getText().toString().startsWith("pop"))
				names.add(title.getText().toString());
		}
		return names;
	}

	/** Clicks a view of the home screen and waits for the list it reloads. */
	static Set<String> clickAndWait(AppTestBase test, int viewId) throws Exception {
		final ListAdapter before = test.adapter();
		test.activity.findViewById(viewId).performClick();
		// Each load sets a new adapter, so a changed adapter marks the reload as done.
		test.waitFor(() -> test.adapter() != before);
		return shown(test);
	}

	private static Set<String> set(String... names) {
		return new TreeSet<String>(Arrays.asList(names));
	}

	@Test
	public void discoverListsNearbyUsersInRangeByGenderAndDistance() throws Exception {
		seedNearby();
		launch();
		waitForList();
		// 45 miles and ages 18 to 28 by default; never the user itself
		assertEquals(set("nearman", "nearwoman"), clickAndWait(this, R.id.ivMenuDiscover));
		assertEquals(set("nearman"), clickAndWait(this, R.id.ivDiscoverMale));
		assertEquals(set("nearwoman"), clickAndWait(this, R.id.ivDiscoverFemale));

		// the distance bar: 20 plus 100 stores 120 miles and reloads the list shown
		final ListAdapter before = adapter();
		((SeekBar) activity.findViewById(R.id.searchDistsb)).setProgress(100);
		waitFor(() -> adapter() != before);
		assertEquals(120, Global.getDiscoverSearchDist(app));
		// The female filter from the last click still applies: farwoman, at 69 miles, is now in
		// range, and nearman stays out.
		assertEquals(set("farwoman", "nearwoman"), shown(this));
	}

	@Test
	public void discoverListsUsersSouthOfTheEquator() throws Exception {
		// The device moves south to -40.7128, so distances are measured in the southern
		// hemisphere.
		setDeviceLocation(-LAT, LNG);
		seedPopular();
		ParseObject me = seedUser("me", 25, true, 0, -LAT, LNG);
		Global.setLoginInfo(app, true, me.getObjectId(), "me", "hi", "25", true);
		seedUser("southwoman", 22, false, 0, -LAT - 0.1, LNG);
		// 0.1 degree of longitude here is about 69 × cos 40.7° × 0.1 ≈ 5.2 miles.
		seedUser("southgirl", 20, false, 0, -LAT, LNG + 0.1);
		seedUser("southman", 27, true, 0, -LAT + 0.1, LNG);
		launch();
		waitForList();
		assertEquals(set("southgirl", "southman", "southwoman"), clickAndWait(this, R.id.ivMenuDiscover));
		assertEquals(set("southgirl", "southwoman"), clickAndWait(this, R.id.ivDiscoverFemale));
	}

	@Test
	public void discoverNeedsProfileDiscoverOnAndLocation() throws Exception {
		seedPopular();
		seedUser("nearwoman", 22, false, 0, LAT + 0.1, LNG);
		launch();
		waitForList();
		// no profile: the login prompt, whose OK opens the profile sheet
		activity.findViewById(R.id.ivMenuDiscover).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.btnOk).performClick();
		idle(100);
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet != prompt && sheet.isShowing());
		assertNotNull(sheet.findViewById(R.id.btAddMyProfile));
		// Without a profile the selection stays on the default list.
		assertEquals("all", KActivity.selection);
		sheet.dismiss();

		// discover off: its dialog and the default list
		Global.setLoginInfo(app, true, "someone", "me", "hi", "25", true);
		Global.setIsDiscover(app, false);
		activity.findViewById(R.id.ivMenuDiscover).performClick();
		idle(100);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please enable Discover in Preference.", shadowOf(alert).getMessage().toString());
		assertTrue(adapter() instanceof BothFragment.KUserAdapterAds);

		// no location provider on: the location settings check runs first
		Global.setIsDiscover(app, true);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both providers are off, so no location source is on.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		activity.findViewById(R.id.ivMenuDiscover).performClick();
		idle(100);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
		// The list is not switched while the settings screen is pending.
		assertEquals("all", KActivity.selection);

		// back from the settings with location on: the discover list loads
		setDeviceLocation(LAT, LNG);
		final ListAdapter before = adapter();
		shadowOf(activity).receiveResult(started.intent, android.app.Activity.RESULT_OK, null);
		waitFor(() -> adapter() != before);
		assertEquals("discover", KActivity.selection);
		assertEquals(set("nearwoman"), shown(this));
	}
}
