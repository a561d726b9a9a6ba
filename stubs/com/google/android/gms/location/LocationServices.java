// Stand-in for Google Play services' LocationServices: no fused location provider here, so
// FusedLocationApi hands on to the platform LocationManager (GPS and network providers) and
// SettingsApi answers SUCCESS when one of them is enabled, else RESOLUTION_REQUIRED.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class LocationServices {

	public static final Api API = new Api("LocationServices.API");
	public static final FusedLocationProvider FusedLocationApi = new FusedLocationProvider();
	public static final SettingsChecker SettingsApi = new SettingsChecker();

	/** Status code for a request the platform refused (Play services' CommonStatusCodes.ERROR). */
	private static final int ERROR = 13;

	private static final String[] PROVIDERS = {
			LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private LocationServices() {
	}

	private static LocationManager manager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	private static boolean enabled(LocationManager lm, String provider) {
		try {
			return lm != null && lm.isProviderEnabled(provider);
		} catch (RuntimeException e) {
			return false;
		}
	}

	public static final class FusedLocationProvider {

		private final Map<LocationListener, Forwarder> forwarders = new HashMap<LocationListener, Forwarder>();

		private FusedLocationProvider() {
		}

		/** Last known location of the GPS provider, else of the network provider, else null. */
		public Location getLastLocation(GoogleApiClient client) {
			LocationManager lm = manager(client);
			if (lm == null) {
				return null;
			}
			for (String provider : PROVIDERS) {
				try {
					Location last = lm.getLastKnownLocation(provider);
					if (last != null) {
						return last;
					}
				} catch (RuntimeException e) {
					// no permission or no such provider: try the next one
				}
			}
			return null;
		}

		public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client,
				LocationRequest request, LocationListener listener) {
			removeForwarder(listener);
			LocationManager lm = manager(client);
			Forwarder forwarder = new Forwarder(lm, listener);
			int code = LocationSettingsStatusCodes.SUCCESS;
			for (String provider : PROVIDERS) {
				if (!enabled(lm, provider)) {
					continue;
				}
				try {
					// Only the interval reaches the platform, with no minimum distance. Priority
					// and fastest interval are ignored here, unlike Play services, which uses them
					// to pick the location source and cap the update rate.
					lm.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder,
							Looper.getMainLooper());
				} catch (RuntimeException e) {
					code = ERROR;
				}
			}
			forwarders.put(listener, forwarder);
			return new PendingResult<Status>(new Status(code));
		}

		public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client,
				LocationListener listener) {
			removeForwarder(listener);
			return new PendingResult<Status>(new Status(LocationSettingsStatusCodes.SUCCESS));
		}

		private void removeForwarder(LocationListener listener) {
			Forwarder old = forwarders.remove(listener);
			if (old != null && old.manager != null) {
				old.manager.removeUpdates(old);
			}
		}
	}

	public static final class SettingsChecker {

		private SettingsChecker() {
		}

		public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
				LocationSettingsRequest request) {
			LocationManager lm = manager(client);
			// Any enabled provider passes here whatever the request asks, unlike Play services,
			// which checks the settings that the requests' priorities need.
			boolean on = enabled(lm, LocationManager.GPS_PROVIDER)
					|| enabled(lm, LocationManager.NETWORK_PROVIDER);
			int code = on ? LocationSettingsStatusCodes.SUCCESS
					: LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
			return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(new Status(code)));
		}
	}

	/** Passes the platform's location updates on to the app's listener. */
	private static final class Forwarder implements android.location.LocationListener {
		final LocationManager manager;
		final LocationListener target;

		Forwarder(LocationManager manager, LocationListener target) {
			this.manager = manager;
			this.target = target;
		}

		@Override
		public void onLocationChanged(Location location) {
			target.onLocationChanged(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
