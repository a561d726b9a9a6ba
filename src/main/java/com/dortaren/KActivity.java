package com.dortaren;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dortaren.service.LocationUpdateService;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

/**
 * The launcher: sets up Parse, the side menu and the location service, loads the popular users
 * and then shows the home list. The fragments share the public statics below.
 */
public class KActivity extends FragmentActivity implements View.OnClickListener,
		GetPopulardata.OnPopularLoadedListener {

	/**
	 * This is recreated on every onCreate; fragments reach it through this static.
	 */
	public static ResideMenu resideMenu;
	/** Which list BothFragment shows: all, mail, femail, popular, discover, DiscoverMale, DiscoverFemale. */
	public static String selection = "all";
	/** Rows skipped by the list queries (paging). */
	public static int offset;
	/**
	 * Both are 0.0 until a location has been read.
	 */
	public static double latitude, longitude;
	public static boolean boolSettingPref, boolFragmentLocation, NotificationTab, boolProfile;

	/**
	 * Parse may be initialized only once per process; a test that resets Parse resets this too.
	 */
	public static boolean parseRegistered = false;

	private ResideMenuItem itemHome, itemWhyPopular, itemSettings;
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The check runs on every create. The static flag survives activity recreation within the
		// process, so registration and registerDevice run once.
		ParseUtils.verifyParseConfiguration(this);
		if (!parseRegistered) {
			ParseUtils.registerParse(this);
			parseRegistered = true;
			ParseUtils.registerDevice(this);
		}

		readLocation();
		setUpMenu();
		startService(new Intent(this, LocationUpdateService.class));

		// A restored activity gets its fragment back from the fragment manager.
		if (getSupportFragmentManager().findFragmentById(R.id.main_fragment) == null) {
			// Parse is registered above, before this task queries it.
			new GetPopulardata(this, this).execute();
		}
	}

	private void readLocation() {
		GPSTracker gps = new GPSTracker(this);
		// A provider can be enabled with no last location; latitude and longitude are then set to
		// 0.0.
		if (gps.canGetLocation()) {
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
		}
	}

	private void setUpMenu() {
		resideMenu = new ResideMenu(this);
		resideMenu.attachToActivity(this);

		itemHome = new ResideMenuItem(this, R.drawable.icon_home, "Home");
		itemWhyPopular = new ResideMenuItem(this, R.drawable.heartmenu, "Why Popular");
		itemSettings = new ResideMenuItem(this, R.drawable.icon_settings, "Settings");

		for (ResideMenuItem item : new ResideMenuItem[] { itemHome, itemWhyPopular, itemSettings }) {
			item.setOnClickListener(this);
			resideMenu.addMenuItem(item, ResideMenu.DIRECTION_LEFT);
		}
	}

	public ResideMenu getResideMenu() {
		return resideMenu;
	}

	/**
	 * The first home list needs the popular users, so it is shown only once they are loaded.
	 */
	@Override
	public void onPopularLoaded() {
		// The load can end after this activity is gone.
		if (destroyed || isFinishing())
			return;
		selection = "all";
		offset = 0;
		// The load can end after the state is saved; commit would throw there, and
		// commitAllowingStateLoss does not.
		changeFragment(new BothFragment());
	}

	@Override
	public void onClick(View view) {
		if (view == itemHome) {
			// Home always restarts on the all list at page one.
			selection = "all";
			offset = 0;
			changeFragment(new BothFragment());
		} else if (view == itemWhyPopular) {
			changeFragment(new WhyPopularFragment());
		} else if (view == itemSettings) {
			changeFragment(new SettingFragment());
		}
		// The menu closes on any click, including a view that matched no item.
		resideMenu.closeMenu();
	}

	private void changeFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_fragment, fragment)
				.commitAllowingStateLoss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// back from the location settings that Discover asked for
		if (boolFragmentLocation)
			readLocation();
	}

	/**
	 * The location settings that BothFragment asks for answer this activity (Status.
	 * startResolutionForResult); the fragments' own requests reach them through the fragment manager.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		// FragmentActivity tags a fragment's own requests with its index above bit 16 and super
		// has delivered those. Only codes whose upper 16 bits are zero are forwarded, so no result
		// arrives twice.
		if ((requestCode >> 16) == 0 && fragment != null)
			fragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// This is set before super, so a popular load ending during teardown is ignored.
		destroyed = true;
		super.onDestroy();
	}

}
