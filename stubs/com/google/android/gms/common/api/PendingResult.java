// Stand-in for Google Play services' PendingResult: holds a ready result and
// delivers it to the callback on the main looper (posted, like the real async API).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(final ResultCallback<R> callback) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
