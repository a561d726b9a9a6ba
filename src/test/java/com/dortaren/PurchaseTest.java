/*
 * Robolectric tests of the in-app purchase flows: the home list's footer buttons, the profile
 * sheet and header buttons, and the Why Popular screen. Each test seeds Parse data, launches,
 * waits for the list, clicks a buy button while the SKU is unpaid, and checks that an error alert
 * appears and nothing changes. It then marks the SKU purchasable in IabHelper, clicks again, and
 * checks the Global flags, the user's KUsers row and which buttons are shown. A SKU marked bought
 * before a screen's setup is checked twice: it must be flagged locally and it must be gone from a
 * fresh inventory query.
 */
package com.dortaren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;

import com.dortaren.model.Global;
import com.dortaren.util.IabHelper;
import com.dortaren.util.Inventory;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


/** The list footer, the three purchases and the Why Popular screen. */
public class PurchaseTest extends AppTestBase {

	private View footer() {
		// The footer is always the adapter's last row, so its index is the row count minus one.
		return row(adapter().getCount() - 1);
	}

	/** Clicks a buy button and checks that the purchase ends unpaid in the fragment's alert. */
	private void buyUnpaid(View button) {
		// Clearing the shadow first means getLatestAlertDialog below can only return an alert
		// raised by this click, not one left over from an earlier step.
		ShadowAlertDialog.reset();
		button.performClick();
		// The purchase completes through callbacks, so the looper must run before the alert
		// exists.
		idle(200);
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.startsWith("Error: Error purchasing"));
		// The alert is dismissed so the next buyUnpaid call starts with no alert showing.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	private Inventory inventory() {
		// A one-element array holds the callback's result, because the lambda can only capture
		// effectively final locals.
		Inventory[] found = new Inventory[1];
		new IabHelper(app, null).queryInventoryAsync((result, inventory) -> found[0] = inventory);
		// If the async query has not called back within this idle time, the method returns null.
		idle(100);
		return found[0];
	}

	@Test
	public void footerBuysMoreUsersThenSeeMoreUsersLoadsTheNextPage() throws Exception {
		seedPopular();
		for (int i = 0; i < 40; i++)
			seedUser("plain" + i, 20, true, 0, LAT, LNG);
		launch();
		waitForList();
		assertEquals(View.VISIBLE, footer().findViewById(R.id.btnGetMoreUsers).getVisibility());
		assertEquals(View.GONE, footer().findViewById(R.id.btnGetMoreUsersload).getVisibility());
		// No SKU is marked yet, so this click must end in the error alert and leave the more-users
		// flag false.
		buyUnpaid(footer().findViewById(R.id.btnGetMoreUsers));
		assertFalse(Global.getMoreUsersPurchase(app));

		// Once the SKU is marked, the same footer button succeeds and the footer swaps the buy
		// button for the load button.
		IabHelper.markPurchasableForTest(BothFragment.SKU_GET_MORE_USERS);
		footer().findViewById(R.id.btnGetMoreUsers).performClick();
		idle(200);
		assertTrue(Global.getMoreUsersPurchase(app));
		Button more = footer().findViewById(R.id.btnGetMoreUsersload);
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals(View.GONE, footer().findViewById(R.id.btnGetMoreUsers).getVisibility());
		assertEquals("See More Users!", more.getText().toString());

		// 57 users, newest first: the first page holds plain39 to plain25, the next starts with the 16th
		int firstPage = adapter().getCount();
		// The reference to the current adapter lets the wait detect the reload, because the list
		// gets a new adapter instance when the next page arrives.
		ListAdapter old = adapter();
		more.performClick();
		waitFor(() -> adapter() != old);
		// An offset of 15 is one page, which matches the first page holding plain39 down to
		// plain25.
		assertEquals(15, KActivity.offset);
		assertEquals(firstPage + 18, adapter().getCount()); // 15 users, the first twice, 2 ad rows
		assertEquals("plain24", title(firstPage - 1));
		// The row before the footer is plain10, so the second page runs from plain24 down to
		// plain10, which is 15 users.
		assertEquals("plain10", title(adapter().getCount() - 2));
	}

	@Test
	public void seeMorePopularUsersPastTheLastPageShowsAdRows() throws Exception {
		// The SKU is marked bought before launch so that the inventory query at the fragment's
		// setup finds it.
		IabHelper.markBoughtForTest(BothFragment.SKU_GET_MORE_USERS);
		seedPopular();
		launch();
		waitForList();
		// the SKU found in the inventory at setup is flagged and consumed
		assertTrue(Global.getMoreUsersPurchase(app));
		assertFalse(inventory().hasPurchase(BothFragment.SKU_GET_MORE_USERS));
		ListAdapter home = adapter();
		// This menu click switches the list to the popular users, and the load button's label
		// changes to say so.
		activity.findViewById(R.id.ivBothMenu).performClick();
		waitFor(() -> adapter() != home);
		Button more = footer().findViewById(R.id.btnGetMoreUsersload);
		assertEquals("See More Popular Users!", more.getText().toString());

		ListAdapter popular = adapter();
		// The count leaves out the footer row. After the load the list has three rows more than
		// that, so a list of N rows grows to N + 2.
		int count = popular.getCount() - 1;
		more.performClick();
		waitFor(() -> adapter() != popular);
		idle(500); // lays out the rows at the end, ad rows among them
		assertEquals(count + 3, adapter().getCount());
		// Calling row(i) for every index builds each view, so a failure while laying out an ad row
		// at the end makes the test fail.
		for (int i = 0; i < adapter().getCount(); i++)
			row(i);
	}

	@Test
	public void highlightAndFeatureOnPopularUnpaidThenBought() throws Exception {
		seedPopular();
		ParseObject me = login("me");
		launch();
		waitForList();
		View header = activity.findViewById(R.id.tvInapp);
		assertEquals(View.VISIBLE, header.getVisibility());
		View highlight = footer().findViewById(R.id.btnGetPopularUsername);
		assertEquals(View.VISIBLE, highlight.getVisibility());
		// This click opens the profile sheet, which holds the third buy button.
		activity.findViewById(R.id.imageView1).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		View sheetButton = sheet.findViewById(R.id.btOnPopular);
		assertEquals(View.VISIBLE, sheetButton.getVisibility());

		// unpaid: the alert, and nothing changes
		for (View button : new View[] { highlight, header, sheetButton })
			buyUnpaid(button);
		sheet.dismiss();
		assertFalse(Global.getPopularUsernameHighlightPurchase(app));
		assertFalse(Global.getFeatureOnPopularPurchase(app));
		ParseObject row = ParseQuery.getQuery("KUsers").get(me.getObjectId());
		// The row keeps this placeholder date and a popularity of 0, which shows that none of the
		// three unpaid clicks wrote to the user's row.
		assertEquals("0001-01-01 00:00:00", row.getString("all_list_purchased_date"));
		assertEquals(0, row.getInt("popularity"));

		// bought (the test's own call): local flags, then the user's row
		IabHelper.markPurchasableForTest(BothFragment.SKU_GET_POPULAR_USERNAME);
		// Highlight and header use different SKUs, so both are marked before the two clicks.
		IabHelper.markPurchasableForTest(BothFragment.SKU_GET_FEATURE_ON_POPULAR);
		highlight.performClick();
		header.performClick();
		// The Parse writes arrive asynchronously, so the test polls the row. It waits until
		// popularity is 1, the placeholder date is replaced, and the popular date has the
		// yyyy-MM-dd HH:mm:ss shape.
		waitFor(() -> {
			ParseObject r = ParseQuery.getQuery("KUsers").get(me.getObjectId());
			return r.getInt("popularity") == 1 && !r.getString("all_list_purchased_date").startsWith("0001")
					&& r.getString("popular_purchased_date").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d");
		});
		assertTrue(Global.getPopularUsernameHighlightPurchase(app));
		assertTrue(Global.getFeatureOnPopularPurchase(app));

		// the buy buttons are hidden when the screen is shown again
		openFromMenu("Home");
		waitForList();
		assertEquals(View.GONE, activity.findViewById(R.id.tvInapp).getVisibility());
		assertEquals(View.GONE, footer().findViewById(R.id.btnGetPopularUsername).getVisibility());
		activity.findViewById(R.id.imageView1).performClick();
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btOnPopular).getVisibility());
	}

	@Test
	public void whyPopularShowsAdBoxBuyButtonAndOpensPopularList() throws Exception {
		seedPopular();
		ParseObject me = login("me");
		launch();
		waitForList();
		// The SKU is marked after the home screen has loaded and before Why Popular opens, so it
		// is the Why Popular screen's own setup that must find and consume it.
		IabHelper.markBoughtForTest(WhyPopularFragment.SKU_GET_POPULAR_USERNAME);
		openFromMenu("Why Popular");
		// a SKU found in the inventory at the screen's setup is flagged and consumed
		assertTrue(Global.getPopularUsernameHighlightPurchase(app));
		assertFalse(inventory().hasPurchase(WhyPopularFragment.SKU_GET_POPULAR_USERNAME));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
		View buy = activity.findViewById(R.id.tvInapp);
		assertEquals(View.VISIBLE, buy.getVisibility());
		buyUnpaid(buy);
		assertFalse(Global.getFeatureOnPopularPurchase(app));

		IabHelper.markPurchasableForTest(WhyPopularFragment.SKU_GET_FEATURE_ON_POPULAR);
		buy.performClick();
		// The test waits on the row's popularity, because that is written after the purchase
		// callback.
		waitFor(() -> ParseQuery.getQuery("KUsers").get(me.getObjectId()).getInt("popularity") == 1);
		assertTrue(Global.getFeatureOnPopularPurchase(app));
		// Opening the screen again re-runs its setup, which hides the buy button once the feature
		// flag is set.
		openFromMenu("Why Popular");
		assertEquals(View.GONE, activity.findViewById(R.id.tvInapp).getVisibility());

		// The popular icon sets the activity's selection to "popular" and loads that list.
		activity.findViewById(R.id.ivPopular).performClick();
		idle(300);
		assertEquals("popular", KActivity.selection);
		waitForList();
		// 18 popular users now (me included), newest first
		assertEquals("me", title(1));
		assertEquals(18 + 2 + 1 + 1, adapter().getCount());
	}
}
