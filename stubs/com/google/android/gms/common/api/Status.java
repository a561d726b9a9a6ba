// Stand-in for Google Play services' Status: a status code; its resolution opens the
// platform's location settings screen.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public final class Status {

	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void startResolutionForResult(Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
		// This opens settings for any status code, whereas Play services starts only a resolution
		// the status carries.
		try {
			activity.startActivityForResult(
					new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
		} catch (ActivityNotFoundException e) {
			throw new IntentSender.SendIntentException("No location settings screen: " + e.getMessage());
		}
	}

	@Override
	public String toString() {
		return "Status(" + statusCode + ")";
	}
}
