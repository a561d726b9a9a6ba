/*
 * Drives the home screen end to end against the seeded backend. Each test seeds KUsers rows,
 * launches KActivity and waits for the list task to install an adapter. It then builds single rows
 * through the unwrapped adapter and reads their views. A list reload is detected by the adapter
 * being replaced, because each load sets a new adapter instance. The network test swaps the shadow
 * connectivity info, and the row-tap test registers an activity in the shadow package manager to
 * change which intent a tap resolves to.
 */
package com.dortaren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dortaren.service.LocationUpdateService;
import com.parse.ParseInstallation;
import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Start, the home, male, female and popular lists, row taps and the side menu. */
public class HomeListTest extends AppTestBase {

	/**
	 * Assumes the row has a TextView with that id; a row without one, such as an ad, fails with a
	 * null pointer.
	 */
	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Clicks a header button and waits for the list task to set its new adapter. */
	private void clickAndWaitForList(int id) throws Exception {
		// The old adapter is captured before the click because completion is detected by
		// reference; if the click never reloads, waitFor times out after 20 seconds.
		ListAdapter old = adapter();
		activity.findViewById(id).performClick();
		waitFor(() -> adapter() != old);
	}

	@Test
	public void startShowsNewestUsersWithFeaturedPopularAndCounts() throws Exception {
		seedPopular();
		// redname is saved a second time with a non-default purchase date and a last connection
		// five minutes back, which the row later shows as a red title and "5 mins ago".
		ParseObject red = seedUser("redname", 7, false, 0, LAT, LNG);
		red.put("all_list_purchased_date", "2024-01-01 10:00:00");
		red.put("last_time_connected_new", new java.util.Date(System.currentTimeMillis() - 5 * 60000));
		red.save();
		// Ages run from 20 to 32, so plain12, the newest, is 32.
		for (int i = 0; i < 13; i++)
			seedUser("plain" + i, 20 + i, true, 0, LAT, LNG);
		launch();
		waitForList();

		assertNotNull(KActivity.resideMenu);
		// The popular lists hold every seeded popular user: 11 men and 6 women.
		assertEquals(11, GetPopulardata.listUserMale.size());
		assertEquals(6, GetPopulardata.listUserFemale.size());
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(LocationUpdateService.class.getName(), service.getComponent().getClassName());
		// UniqueId comes from the ANDROID_ID that the base class writes into secure settings.
		assertEquals("test-device", ParseInstallation.getCurrentInstallation().getString("UniqueId"));

		// first row, featured woman, ad, featured man, then the 15 newest users with an ad after 5
		assertTrue(row(0) instanceof TextView);
		assertEquals("F", text(row(1), R.id.tvGender));
		assertTrue(title(1).startsWith("popwoman"));
		assertNull(title(2));
		assertEquals("M", text(row(3), R.id.tvGender));
		assertTrue(title(3).startsWith("popman"));
		for (int i = 0; i < 5; i++)
			assertEquals("plain" + (12 - i), title(4 + i));
		assertNull(title(9));
		for (int i = 5; i < 13; i++)
			assertEquals("plain" + (12 - i), title(5 + i));
		assertEquals("redname", title(18));
		assertEquals("popwoman5", title(19));
		// 1 first row + 2 featured + 2 ads + 15 users + 1 footer = 21.
		assertEquals(21, adapter().getCount()); // + footer

		View plain = row(4);
		assertEquals("comment of plain12", text(plain, R.id.tvMessage));
		assertEquals("32", text(plain, R.id.tvAge));
		assertEquals("M", text(plain, R.id.tvGender));
		ImageView flag = plain.findViewById(R.id.ivCountry);
		assertEquals(R.drawable.fr, shadowOf(flag.getDrawable()).getCreatedFromResId());
		// popularity 0 hides the heart; popwoman5 in row 19 has popularity 1 and shows it.
		assertEquals(View.GONE, plain.findViewById(R.id.ivHeart).getVisibility());
		assertEquals(Color.BLACK, ((TextView) plain.findViewById(R.id.tvTitle)).getCurrentTextColor());
		View redRow = row(18);
		assertEquals(Color.RED, ((TextView) redRow.findViewById(R.id.tvTitle)).getCurrentTextColor());
		assertEquals("07", text(redRow, R.id.tvAge));
		assertEquals("5 mins ago", text(redRow, R.id.tvTimeAgo));
		assertEquals("F", text(redRow, R.id.tvGender));
		assertEquals(View.VISIBLE, row(19).findViewById(R.id.ivHeart).getVisibility());

		// totals the server counts: 11 + 13 men, 6 + 1 women
		waitFor(() -> text(activity.getWindow().getDecorView(), R.id.tvCountMale).equals("24")
				&& text(activity.getWindow().getDecorView(), R.id.tvCountFemale).equals("7"));
	}

	@Test
	public void maleFemaleAndPopularButtonsFilterTheList() throws Exception {
		seedPopular();
		for (int i = 0; i < 4; i++) {
			seedUser("man" + i, 30, true, 0, LAT, LNG);
			seedUser("woman" + i, 30, false, 0, LAT, LNG);
		}
		launch();
		waitForList();

		// Per button: the expected gender label (null means the popular list, checked by its heart
		// instead) and the name prefix of the plainly seeded users.
		String[][] cases = { { "M", "man" }, { "F", "woman" }, { null, "pop" } };
		int[] buttons = { R.id.ivMaleMenu, R.id.ivFemaleMenu, R.id.ivBothMenu };
		String[] selections = { "mail", "femail", "popular" };
		for (int b = 0; b < 3; b++) {
			clickAndWaitForList(buttons[b]);
			assertEquals(selections[b], KActivity.selection);
			int users = 0;
			boolean newest = false;
			// Starts at 1 to skip the first row and stops before the footer; rows without a title
			// are ads and are skipped.
			for (int i = 1; i < adapter().getCount() - 1; i++) {
				View r = row(i);
				if (r.findViewById(R.id.tvTitle) == null)
					continue;
				users++;
				if (cases[b][0] != null)
					assertEquals(cases[b][0], text(r, R.id.tvGender));
				else
					assertEquals(View.VISIBLE, r.findViewById(R.id.ivHeart).getVisibility());
				// Featured popular users also match the gender, so at least one row must carry the
				// seeded prefix to prove the filtered users themselves are listed.
				newest |= text(r, R.id.tvTitle).startsWith(cases[b][1]);
			}
			assertTrue(newest);
			assertTrue(users >= 5);
		}
		// the popular list: the 17 popular users, newest first, and no others
		assertEquals("popwoman5", title(1));
		// Besides the footer, the 17 popular users plus three rows without a user, the first row
		// among them.
		assertEquals(17 + 2 + 1, adapter().getCount() - 1);
	}

	@Test
	public void withoutNetworkEachButtonShowsNoInternetDialog() throws Exception {
		seedPopular();
		launch();
		waitForList();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both mobile and wifi are marked disconnected so that neither type counts as a
		// connection.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		for (int id : new int[] { R.id.ivMaleMenu, R.id.ivFemaleMenu, R.id.ivBothMenu }) {
			// Reset so that the latest alert is this click's dialog, not the one left by the
			// previous button.
			ShadowAlertDialog.reset();
			activity.findViewById(id).performClick();
			idle(500);
			ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("No Internet Connection", dialog.getTitle().toString());
			assertEquals("all", KActivity.selection);
		}
	}

	@Test
	public void tappingARowOpensKikOrItsStorePage() throws Exception {
		seedPopular();
		seedUser("tapme", 22, true, 0, LAT, LNG);
		launch();
		waitForList();
		// tapme is the only ordinary user, so it is the first newest row after the first row, the
		// featured woman, the ad and the featured man.
		assertEquals("tapme", title(4));

		// With no activity for the share scheme, the tap falls back to the store page of the chat
		// app's package.
		row(4).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=kik.android", store.getDataString());

		// Registering an activity with a VIEW filter for that scheme makes the share intent
		// resolvable, so the second tap opens the user's share link instead.
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("kik-share");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName kik = new ComponentName("kik.android", "kik.android.Share");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(kik);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(kik, filter);
		row(4).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals("kik-share://kik.com/u/tapme", open.getDataString());
		assertEquals(Intent.ACTION_VIEW, open.getAction());
	}

	@Test
	public void sideMenuOpensHomeWhyPopularAndSettings() throws Exception {
		seedPopular();
		launch();
		waitForList();
		// Parallel arrays; Home comes last so that the final waitForList finds the home list
		// again.
		String[] items = { "Why Popular", "Settings", "Home" };
		Class<?>[] screens = { WhyPopularFragment.class, SettingFragment.class, BothFragment.class };
		for (int i = 0; i < 3; i++) {
			activity.findViewById(R.id.menu).performClick();
			assertTrue(KActivity.resideMenu.isOpened());
			menuItem(items[i]).performClick();
			idle(200);
			assertFalse(KActivity.resideMenu.isOpened());
			assertEquals(screens[i], activity.getSupportFragmentManager()
					.findFragmentById(R.id.main_fragment).getClass());
		}
		// Leaving and returning to Home leaves the selection at "all".
		assertEquals("all", KActivity.selection);
		waitForList();
	}

	@Test
	public void pageWithNoUserShowsAdRowsOnly() throws Exception {
		launch();
		waitForList();
		// With KUsers empty, only three rows remain, none of them with a title.
		assertEquals(3, adapter().getCount());
		assertTrue(row(0) instanceof TextView);
		for (int i = 1; i < 3; i++)
			assertNull(row(i).findViewById(R.id.tvTitle));
	}
}
