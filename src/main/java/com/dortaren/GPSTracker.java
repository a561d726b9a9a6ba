package com.dortaren;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * Reads the device position from the platform LocationManager: the last known location of the
 * GPS provider, else of the network provider. It asks for no updates itself.
 */
public class GPSTracker {

	private static final String TAG = "GPSTracker";

	private final LocationManager locationManager;
	private Location location;
	private boolean canGetLocation = false;

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		getLocation();
	}

	/**
	 * Reads the providers' state and last known location again. Returns null when no provider is
	 * enabled or none has a location yet.
	 */
	public Location getLocation() {
		// Both are reset on each read, so a failed read leaves no old location behind.
		// canGetLocation can be true while location stays null, when no provider has a last
		// location yet.
		canGetLocation = false;
		location = null;
		if (locationManager == null)
			return null;
		try {
			boolean isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			canGetLocation = isGPSEnabled || isNetworkEnabled;

			// GPS is preferred; the network provider is asked only when GPS gives nothing.
			if (isGPSEnabled) {
				location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (location == null && isNetworkEnabled) {
				location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			// Without the permission, location stays null even if canGetLocation was already set
			// true.
			Log.e(TAG, "No location permission", e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Unknown location provider", e);
		}
		return location;
	}

	/**
	 * True when the GPS or the network provider is enabled; refreshes the location, so a tracker
	 * kept for a long time reports the newest one.
	 */
	public boolean canGetLocation() {
		getLocation();
		return canGetLocation;
	}

	/**
	 * 0.0 when no location is known.
	 */
	public double getLatitude() {
		// A new read happens only when nothing is cached; otherwise the location from the last
		// getLocation is returned.
		if (location == null)
			getLocation();
		return location != null ? location.getLatitude() : 0.0;
	}

	public double getLongitude() {
		if (location == null)
			getLocation();
		return location != null ? location.getLongitude() : 0.0;
	}

}
