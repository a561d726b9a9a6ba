package com.dortaren;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.dortaren.util.IabHelper;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTestReset;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the Parse server started by server/start.sh: each test
 * starts on an empty KUsers class, seeds its own rows, then starts KActivity as the launcher does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTestBase.RealTabHost.class, AppTestBase.RealTabSpec.class })
public abstract class AppTestBase {

	/**
	 * The framework's own TabHost: Robolectric's ShadowTabHost looks for the TabWidget in the
	 * activity (null while SettingFragment builds its not yet attached view) and keeps the tabs
	 * out of it; on a device TabHost.setup() finds it in its own layout.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Gives TabSpec the framework code as well, so tabs built through RealTabHost behave as on a
	// device.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// The device location every test starts at; seeded users sit at offsets from it, and Discover
	// distances are measured from it.
	protected static final double LAT = 40.7128, LNG = -74.0060;

	protected Application app;
	protected ActivityController<KActivity> controller;
	protected KActivity activity;

	@Before
	public void setUpBackend() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Granted before launch so the app's location and network checks pass, as on a device
		// whose user accepted them.
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// The installation's UniqueId comes from this value; ProfileTest looks installations up by
		// it.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
		setDeviceLocation(LAT, LNG);
		// KActivity keeps this state in statics, which outlive one test's activity in the same
		// process, so each test resets them to the default list.
		KActivity.selection = "all";
		KActivity.offset = 0;
		KActivity.latitude = KActivity.longitude = 0;
		KActivity.boolProfile = KActivity.NotificationTab = false;
		IabHelper.clearBoughtForTest();
		// Parse must be up before the cleanup query. At most 1000 rows are deleted, far more than
		// any test seeds.
		startParse();
		for (ParseObject row : ParseQuery.getQuery("KUsers").setLimit(1000).find()) {
			row.delete();
		}
	}

	@After
	public void tearDownApp() {
		if (controller != null) {
			// Ends the launched activity so it stops running before the next test starts.
			controller.pause().stop().destroy();
		}
	}

	/** Parse set up by the app's own ParseUtils, for seeding before the app starts. */
	protected void startParse() {
		// Clears the previous Parse setup so registerParse can run again in this process; the flag
		// tells KActivity it need not register.
		ParseTestReset.reset();
		ParseUtils.registerParse(app);
		KActivity.parseRegistered = true;
	}

	protected void setDeviceLocation(double lat, double lng) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled before the fix is simulated, so the app's enabled-provider
		// checks pass.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(location);
	}

	protected ParseObject seedUser(String name, int age, boolean male, int popularity, double lat,
			double lng) throws Exception {
		ParseObject row = new ParseObject("KUsers");
		row.put("username", name);
		row.put("comment", "comment of " + name);
		row.put("age", age);
		// Gender is stored as 1 for male and 0 for female.
		row.put("is_male", male ? 1 : 0);
		row.put("popularity", popularity);
		row.put("country", "France");
		row.put("code", "FR");
		// "0001-01-01 00:00:00" is the not-purchased value; a later date makes the title show red
		// in the list.
		row.put("all_list_purchased_date", "0001-01-01 00:00:00");
		row.put("popular_purchased_date", "0001-01-01 00:00:00");
		row.put("currentlocation", new com.parse.ParseGeoPoint(lat, lng));
		row.put("last_time_connected_new", new java.util.Date());
		row.save();
		return row;
	}

	/** 11 popular men and 6 popular women: the list tasks feature users among those. */
	protected void seedPopular() throws Exception {
		for (int i = 0; i < 11; i++)
			seedUser("popman" + i, 30, true, 1, LAT, LNG);
		for (int i = 0; i < 6; i++)
			seedUser("popwoman" + i, 25, false, 1, LAT, LNG);
	}

	/** Starts KActivity as the launcher does, with Parse set up by the app itself. */
	protected KActivity launch() {
		// Undoes startParse so KActivity registers Parse itself, as on a cold start. Seed rows
		// before calling this.
		ParseTestReset.reset();
		KActivity.parseRegistered = false;
		// setup() runs create, start, resume and makes the activity visible.
		controller = Robolectric.buildActivity(KActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	protected void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper and lets background work go on until the condition holds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is in real time because list tasks query the server off the main thread.
		// Each pass advances the main looper 100 ms to deliver posted results, then sleeps 50 ms
		// of real time.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			idle(100);
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	protected BothFragment bothFragment() {
		return (BothFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	protected ListView listView() {
		return bothFragment().actualListView;
	}

	/** Waits for the home list to be filled by a list task, then lays it out. */
	protected ListView waitForList() throws Exception {
		waitFor(() -> bothFragment() != null && listView() != null && adapter() != null);
		return listView();
	}

	/** The fragment's own adapter (the pull-to-refresh list wraps it with its header). */
	protected android.widget.ListAdapter adapter() {
		android.widget.ListAdapter adapter = listView().getAdapter();
		return adapter instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	protected View row(int position) {
		// No convertView is passed, so every call inflates a new row.
		return adapter().getView(position, null, listView());
	}

	/** A row's name, or null for a row without one (first row, ads, footer). */
	protected String title(int position) {
		android.widget.TextView name = row(position).findViewById(R.id.tvTitle);
		return name == null ? null : name.getText().toString();
	}

	/** The side menu's item with that title. */
	protected View menuItem(String title) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		KActivity.resideMenu.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		// The match is the item's TextView; its parent is the clickable item. Throws when no item
		// has that title.
		return (View) found.get(0).getParent();
	}

	/** Opens a screen as a person does: the screen's menu button, then the side menu's item. */
	protected void openFromMenu(String item) {
		activity.findViewById(R.id.menu).performClick();
		menuItem(item).performClick();
		idle(300);
	}

	/** A stored profile: its KUsers row and the login the app keeps for it. */
	protected ParseObject login(String name) throws Exception {
		// Popularity 0 keeps the profile out of the popular users; the stored age "30" matches the
		// row.
		ParseObject row = seedUser(name, 30, true, 0, LAT, LNG);
		com.dortaren.model.Global.setLoginInfo(app, true, row.getObjectId(), name,
				"comment of " + name, "30", true);
		return row;
	}
}
