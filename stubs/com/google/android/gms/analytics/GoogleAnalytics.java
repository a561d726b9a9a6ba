// Stand-in for Google Analytics (Play services): reports go nowhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public final class GoogleAnalytics {

	private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

	private GoogleAnalytics() {
	}

	public static GoogleAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public void reportActivityStart(Activity activity) {
	}

	public void reportActivityStop(Activity activity) {
	}
}
