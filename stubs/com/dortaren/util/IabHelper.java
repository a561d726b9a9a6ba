// Stand-in for the in-app billing sample's IabHelper: there is no Google Play billing service
// here. Setup succeeds, the inventory is empty and every purchase flow ends unpaid (a failed
// IabResult). Listeners are called on the main looper, like the real asynchronous helper.
//
// Test hooks: markBoughtForTest, markPurchasableForTest and clearBoughtForTest. Only a test's
// own call may use them; nothing in the app calls them, and no start-up code, setting, system
// property or file marks anything bought.
package com.dortaren.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	private static final String TAG = "IabHelper";

	/** SKUs owned and not yet consumed: filled only by the test hooks (directly or via a purchase). */
	private static final Set<String> owned = new LinkedHashSet<String>();
	/** SKUs whose purchase flow succeeds: filled only by markPurchasableForTest. */
	private static final Set<String> purchasable = new LinkedHashSet<String>();
	private static int orderCount;

	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean debug;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Both arguments are ignored; the sample's helper keeps the key to check purchase signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/** Test only: the SKU shows in the inventory (owned) until it is consumed. */
	public static synchronized void markBoughtForTest(String sku) {
		owned.add(sku);
	}

	/** Test only: launchPurchaseFlow for this SKU succeeds, and the SKU is owned until consumed. */
	public static synchronized void markPurchasableForTest(String sku) {
		purchasable.add(sku);
	}

	/** Test only: forget every SKU marked bought or purchasable. */
	public static synchronized void clearBoughtForTest() {
		owned.clear();
		purchasable.clear();
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		log("startSetup");
		post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(ok("Setup successful."));
			}
		});
	}

	/**
	 * Unlike the sample's helper, no call here checks that setup has finished or that another
	 * async operation is running.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		synchronized (IabHelper.class) {
			for (String sku : owned) {
				inventory.addPurchase(new Purchase(sku, nextOrderId()));
			}
		}
		log("queryInventoryAsync");
		post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(ok("Inventory refresh successful."), inventory);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		synchronized (IabHelper.class) {
			owned.remove(purchase.getSku());
		}
		log("consumeAsync " + purchase);
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onConsumeFinished(purchase, ok("Successful consume of sku " + purchase.getSku()));
				}
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener) {
		final IabResult result;
		final Purchase purchase;
		synchronized (IabHelper.class) {
			if (purchasable.contains(sku)) {
				owned.add(sku);
				purchase = new Purchase(sku, nextOrderId());
				result = ok("Success");
			} else {
				purchase = null;
				result = new IabResult(BILLING_RESPONSE_RESULT_ERROR,
						"Purchase failed: billing is not available");
			}
		}
		log("launchPurchaseFlow " + sku + ": " + result);
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onIabPurchaseFinished(result, purchase);
				}
			}
		});
	}

	/** The stand-in never starts a billing activity, so no result is ever its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	private static IabResult ok(String message) {
		return new IabResult(BILLING_RESPONSE_RESULT_OK, message);
	}

	private static synchronized String nextOrderId() {
		return "stand-in." + (++orderCount);
	}

	private void post(Runnable r) {
		main.post(r);
	}

	private void log(String message) {
		if (debug) {
			Log.d(TAG, message);
		}
	}
}
