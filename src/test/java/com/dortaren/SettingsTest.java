/*
 * Robolectric tests of the Settings screen. The screen is reached through the Discover link, the
 * Settings menu item and the More button of the preference dialog that follows adding a profile.
 * Helper methods send raw touch events to drag the RangeBar thumbs and the SeekBar thumb. Tests
 * then read the labels, the Global values, the user's KUsers row, and the names Discover lists
 * afterwards. addProfile fills the home screen's sheet and returns only after the dialog with
 * btnDone shows and the reloaded home list contains the new name.
 */
package com.dortaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortaren.model.Global;
import com.dortaren.rangebar.RangeBar;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Settings screen, its Discover and Notifications tabs and the preference
 * dialog after adding a profile (AppTestBase lets the real TabHost run).
 */
public class SettingsTest extends AppTestBase {

	private FragmentTabHost tabHost() {
		return (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
	}

	private Fragment tab() {
		// The tab fragment is nested: it lives in the child fragment manager of the main fragment,
		// inside the realtabcontent container.
		return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment)
				.getChildFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	private String tabTitle(int i) {
		return ((TextView) tabHost().getTabWidget().getChildTabViewAt(i)
				.findViewById(android.R.id.title)).getText().toString();
	}

	private void touch(View view, int action, float x) {
		// Every event uses the view's vertical middle, so only x decides where the touch lands.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
	}

	/** Drags the right thumb, then the left one, to the given ticks. */
	private void dragRange(RangeBar bar, int left, int right) {
		// getRightIndex and getLeftIndex give each thumb's current tick, so each drag starts on
		// the thumb it moves.
		dragThumb(bar, bar.getRightIndex(), right);
		dragThumb(bar, bar.getLeftIndex(), left);
	}

	private void dragThumb(RangeBar bar, int from, int to) {
		// The first tick is placed 13 dp in from the left padding, and the last the same distance
		// from the right edge.
		float start = bar.getPaddingLeft() + 13 * bar.getResources().getDisplayMetrics().density;
		// The ticks are spread evenly between those two ends. With a width of 300 px, a start of
		// 20 px and 27 ticks, the step is 260 / 26 = 10 px.
		float step = (bar.getWidth() - 2 * start) / (bar.getTickCount() - 1);
		touch(bar, MotionEvent.ACTION_DOWN, start + from * step);
		touch(bar, MotionEvent.ACTION_MOVE, start + to * step);
		touch(bar, MotionEvent.ACTION_UP, start + to * step);
	}

	/** Drags the seek bar's thumb to the middle of the step of 10 that starts at progress. */
	private void dragSeek(SeekBar bar, int progress) {
		float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		float from = bar.getPaddingLeft() + width * bar.getProgress() / bar.getMax();
		// Aiming at progress + 5 lands in the middle of the step. With max 100, no padding and a
		// width of 200 px, progress 60 gives x = 200 × 65 / 100 = 130.
		float to = bar.getPaddingLeft() + width * (progress + 5) / bar.getMax();
		touch(bar, MotionEvent.ACTION_DOWN, from);
		touch(bar, MotionEvent.ACTION_MOVE, to);
		touch(bar, MotionEvent.ACTION_UP, to);
	}

	/** Adds a profile through the home screen's sheet; returns the preference dialog. */
	private Dialog addProfile(String name, String age) throws Exception {
		// With no profile, this icon opens the sheet for adding one.
		activity.findViewById(R.id.imageView1).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		((EditText) sheet.findViewById(R.id.etUserName)).setText(name);
		((EditText) sheet.findViewById(R.id.etAge)).setText(age);
		sheet.findViewById(R.id.btAddMyProfile).performClick();
		// The preference dialog is recognised by its btnDone button, because the sheet is the
		// latest dialog until the preference dialog replaces it.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnDone) != null);
		Dialog preference = ShadowDialog.getLatestDialog();
		// the home list reloaded after the save shows the new user
		waitFor(() -> DiscoverTest.shown(this).contains(name));
		idle(300);
		return preference;
	}

	private ParseObject userRow(String name) throws Exception {
		return ParseQuery.getQuery("KUsers").whereEqualTo("username", name).getFirst();
	}

	@Test
	public void settingsScreenFromLinkMenuAndMoreButton() throws Exception {
		seedPopular();
		launch();
		waitForList();
		// the Discover link, with no profile: Discover tab, and the profile sheet opens
		activity.findViewById(R.id.tvDiscoverPref).performClick();
		idle(500);
		assertEquals("Discover", tabTitle(0));
		assertEquals("Notifications", tabTitle(1));
		assertTrue(tab() instanceof DiscoverFragment);
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		assertNotNull(sheet.findViewById(R.id.btAddMyProfile));
		sheet.dismiss();

		// the preference dialog's More button opens the Notifications tab
		openFromMenu("Home");
		waitForList();
		Dialog preference = addProfile("moreuser", "30");
		preference.findViewById(R.id.btnMorePreference).performClick();
		idle(500);
		assertTrue(tab() instanceof NotificationFragment);
		assertEquals(1, tabHost().getCurrentTab());
		// No new dialog was shown, and the preference dialog itself is closed.
		assertTrue(ShadowDialog.getLatestDialog() == preference && !preference.isShowing());
		// the menu's Settings item, with a profile: no sheet
		openFromMenu("Home");
		waitForList();
		openFromMenu("Settings");
		idle(500);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof SettingFragment);
		assertNotNull(tab());
		// The latest dialog is still the preference dialog, so opening Settings with a profile
		// opened no sheet.
		assertTrue(ShadowDialog.getLatestDialog() == preference);
	}

	@Test
	public void discoverPreferencesAreWhatDiscoverReads() throws Exception {
		seedPopular();
		ParseObject me = seedUser("me", 25, true, 0, LAT, LNG);
		// The test logs in as the seeded row, using its objectId.
		Global.setLoginInfo(app, true, me.getObjectId(), "me", "hi", "25", true);
		seedUser("man35", 35, true, 0, LAT + 1.0, LNG); // 69 miles
		seedUser("man50", 50, true, 0, LAT, LNG);
		seedUser("woman35", 35, false, 0, LAT, LNG);
		launch();
		waitForList();
		activity.findViewById(R.id.tvDiscoverPref).performClick();
		idle(500);
		View prefs = tab().getView();
		// Turning the female switch off removes woman35. Switching Discover off and back on checks
		// that the toggle reaches Global.
		prefs.findViewById(R.id.SwitchFemale).performClick();
		prefs.findViewById(R.id.switchDiscover).performClick();
		assertFalse(Global.getIsDiscover(app));
		prefs.findViewById(R.id.switchDiscover).performClick();
		// Tick indexes count from age 18, so 12 and 27 mean ages 30 and 45.
		dragRange((RangeBar) prefs.findViewById(R.id.notification_rangebar), 30 - 18, 45 - 18);
		dragSeek((SeekBar) prefs.findViewById(R.id.notification_searchDistsb), 60);
		assertEquals("30 - 45", ((TextView) prefs.findViewById(R.id.notification_ageRangetv)).getText().toString());
		assertEquals("80 Miles", ((TextView) prefs.findViewById(R.id.notification_searchDisttv)).getText().toString());

		activity.onBackPressed();
		waitForList();
		// Only man35 remains: woman35 fails the gender switch, man50 and me fail the 30 to 45 age
		// range, and man35's 69 miles is within 80.
		assertEquals("[man35]", DiscoverTest.clickAndWait(this, R.id.ivMenuDiscover).toString());
	}

	@Test
	public void notificationPreferencesAreSavedOnTheRow() throws Exception {
		seedPopular();
		ParseObject me = seedUser("me", 25, true, 0, LAT, LNG);
		Global.setLoginInfo(app, true, me.getObjectId(), "me", "hi", "25", true);
		launch();
		waitForList();
		openFromMenu("Settings");
		idle(500);
		// Clicking the second tab's view opens the Notifications tab.
		tabHost().getTabWidget().getChildTabViewAt(1).performClick();
		idle(500);
		View prefs = tab().getView();
		prefs.findViewById(R.id.SwitchMale).performClick();
		dragRange((RangeBar) prefs.findViewById(R.id.notification_rangebar), 25 - 18, 39 - 18);
		dragSeek((SeekBar) prefs.findViewById(R.id.notification_searchDistsb), 30);
		assertEquals("25 - 40", ((TextView) prefs.findViewById(R.id.notification_ageRangetv)).getText().toString());
		assertEquals("50 Miles", ((TextView) prefs.findViewById(R.id.notification_searchDisttv)).getText().toString());
		// releasing the distance bar saves them all on the user's row, as shown
		waitFor(() -> userRow("me").getInt("notificationDistance") == 50);
		ParseObject row = userRow("me");
		assertFalse(row.getBoolean("isNotificationMen"));
		assertTrue(row.getBoolean("isNotificationWomen") && row.getBoolean("isNotification"));
		assertEquals(25, row.getInt("minAge"));
		assertEquals(40, row.getInt("maxAge"));
		// Changing the Notifications tab leaves the Discover distance at 45.
		assertEquals(45, Global.getDiscoverSearchDist(app));
	}

	@Test
	public void preferenceDialogDoneSavesAndDiscoverKeepsItsAgeRange() throws Exception {
		seedPopular();
		seedUser("nearwoman", 22, false, 0, LAT + 0.1, LNG);
		seedUser("oldwoman", 40, false, 0, LAT + 0.1, LNG);
		launch();
		waitForList();
		Dialog preference = addProfile("doneuser", "30");
		// In the dialog, this click turns women off, which is saved as isNotificationWomen false.
		preference.findViewById(R.id.SwitchFemale).performClick();
		dragRange((RangeBar) preference.findViewById(R.id.notification_rangebar), 20 - 18, 29 - 18);
		assertEquals("20 - 30", ((TextView) preference.findViewById(R.id.notification_ageRangetv)).getText().toString());
		preference.findViewById(R.id.btnDone).performClick();
		// The test polls until the row has the field, because Done saves to Parse asynchronously.
		waitFor(() -> userRow("doneuser").has("isNotificationWomen"));
		ParseObject row = userRow("doneuser");
		assertFalse(row.getBoolean("isNotificationWomen"));
		assertTrue(row.getBoolean("isNotificationMen") && row.getBoolean("isNotification"));
		// The distance was not dragged, so the saved value is 45.
		assertEquals(45, row.getInt("notificationDistance"));
		assertEquals(20, row.getInt("minAge"));
		assertEquals(30, row.getInt("maxAge"));
		// Discover in the same screen still uses its own age range, 18 to 28
		assertEquals("[nearwoman]", DiscoverTest.clickAndWait(this, R.id.ivMenuDiscover).toString());
	}

	@Test
	public void preferenceDialogSkipSetsTheDefaults() throws Exception {
		seedPopular();
		launch();
		waitForList();
		Dialog preference = addProfile("skipuser", "30");
		preference.findViewById(R.id.SwitchMale).performClick();
		// The switch change reaches Global at once, before Skip is pressed.
		assertFalse(Global.getIsNotificationMen(app));
		preference.findViewById(R.id.btnSKIP).performClick();
		waitFor(() -> userRow("skipuser").has("isNotificationMen"));
		ParseObject row = userRow("skipuser");
		// Skip overwrites the men switch change, and the row gets all switches on and a distance
		// of 20.
		assertTrue(row.getBoolean("isNotificationMen") && row.getBoolean("isNotificationWomen")
				&& row.getBoolean("isNotification"));
		assertEquals(20, row.getInt("notificationDistance"));
		assertFalse(preference.isShowing());
	}
}
