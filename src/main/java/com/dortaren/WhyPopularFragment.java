/*
 * Shows a screen that sells the "feature on popular" in-app product, with a banner ad, a menu
 * button and a link to the popular list. Creating the view starts the billing helper
 * asynchronously. Once setup succeeds, inventory is queried, and each owned product is consumed
 * and its flag is set through Global. Tapping the purchase panel starts the purchase flow, and the
 * purchase listener sets the matching flag, updates the user's Parse "KUsers" row for two
 * products, then consumes the purchase. All three listeners share mHelper, which InAppPurchase
 * creates before any click can happen.
 */
package com.dortaren;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dortaren.model.Global;
import com.dortaren.util.IabHelper;
import com.dortaren.util.IabResult;
import com.dortaren.util.Inventory;
import com.dortaren.util.Purchase;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

public class WhyPopularFragment extends Fragment {

	static final String TAG = "WhyPopularFragment";
	/**
	 * Request code passed to launchPurchaseFlow so the purchase result can be matched to this
	 * request.
	 */
	static final int RC_REQUEST = 10001;

	// IN App Purchase
	public static String SKU_GET_MORE_USERS = "com.getmoreusers";
	/**
	 * Product ids compared against both the inventory and finished purchases; a product outside
	 * these three is ignored.
	 */
	public static String SKU_GET_POPULAR_USERNAME = "com.getpopularusername";
	public static String SKU_GET_FEATURE_ON_POPULAR = "com.featureonpopular";

	// The helper object
	IabHelper mHelper;
	public static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	/**
	 * Purchase panel, hidden once a logged-in user already holds the feature-on-popular flag.
	 */
	LinearLayout Inapp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.why_popular_layout, container,
				false);
		AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// Runs before the listeners are attached; setup finishes later on its own callback.
		InAppPurchase();

		// Open Menu
		rootView.findViewById(R.id.menu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the shared side menu held statically by KActivity, at index 0.
						KActivity.resideMenu.openMenu(0);
					}
				});

		ImageView ivPopular = (ImageView) rootView
				.findViewById(R.id.ivPopular);
		ivPopular.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared selection is set before BothFragment is created and swapped into the
				// main container.
				KActivity.selection = "popular";
				Fragment newFragment = new BothFragment();
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.main_fragment, newFragment);
				// Putting the transaction on the back stack lets Back return to this screen.
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});

		Inapp = (LinearLayout) rootView.findViewById(R.id.tvInapp);
		Inapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setInAppPurchase_Feature_On_Popular();
			}
		});

		// GONE/VISIBLE Button
		if (Global.getIsLogin(getActivity())) {
			if (Global.getFeatureOnPopularPurchase(getActivity())) {
				Inapp.setVisibility(View.GONE);
			} else {
				Inapp.setVisibility(View.VISIBLE);
			}
		}

		return rootView;
	}

	// IN APP PURCHASE
	private void InAppPurchase() {
		// Create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

		// debug logging stays off
		mHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				if (result.isSuccess()) {
					// IAB is fully set up. Now, let's get an inventory of stuff we
					// own.
					Log.d(TAG, "Setup successful. Querying inventory.");
					// Inventory is queried only after a successful setup; a failed setup is
					// dropped silently.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// A failed query returns without touching any flag.
			if (result.isFailure()) {
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			if (inventory.hasPurchase(SKU_GET_MORE_USERS)) {
				Log.d(TAG, "We have gas. Consuming it.");
				// Consuming the owned product lets it be bought again, and the flag is set at once
				// without waiting for the consume result.
				mHelper.consumeAsync(inventory.getPurchase(SKU_GET_MORE_USERS),
						mConsumeFinishedListener);
				Global.setMoreUsersPurchase(getActivity(), true);
			}

			if (inventory.hasPurchase(SKU_GET_POPULAR_USERNAME)) {
				Log.d(TAG, "We have gas. Consuming it.");
				mHelper.consumeAsync(
						inventory.getPurchase(SKU_GET_POPULAR_USERNAME),
						mConsumeFinishedListener);
				Global.setPopularUsernameHighlightPurchase(getActivity(), true);
			}

			if (inventory.hasPurchase(SKU_GET_FEATURE_ON_POPULAR)) {
				Log.d(TAG, "We have gas. Consuming it.");
				mHelper.consumeAsync(
						inventory.getPurchase(SKU_GET_FEATURE_ON_POPULAR),
						mConsumeFinishedListener);
				Global.setFeatureOnPopularPurchase(getActivity(), true);
			}

			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			if (result.isFailure()) {
				// complain both logs the error and shows it in a dialog.
				complain("Error purchasing: " + result);
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// Matches the purchased SKU to one of the three products; any other SKU sets nothing
			// and is not consumed.
			if (purchase.getSku().equals(SKU_GET_MORE_USERS)) {
				Log.d(TAG, "Purchase is Get More Usernames.");
				Global.setMoreUsersPurchase(getActivity(), true);
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else if (purchase.getSku().equals(SKU_GET_POPULAR_USERNAME)) {
				Log.d(TAG, "Purchase is Get Popular Username.");
				Global.setPopularUsernameHighlightPurchase(getActivity(), true);
				// Called after the flag is set because update_all_purchased checks that same flag
				// before writing.
				update_all_purchased();
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);

			} else if (purchase.getSku().equals(SKU_GET_FEATURE_ON_POPULAR)) {
				Log.d(TAG, "Purchase is Get Feature on popular.");
				Global.setFeatureOnPopularPurchase(getActivity(), true);
				// Same ordering: the flag must be set first or update_popular_purchased writes
				// nothing.
				update_popular_purchased();
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}

		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			// A failed consume only shows a toast; the flag set earlier stays set.
			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");
			} else {
				Toast.makeText(getActivity(),
						"Error Occured while Purchasing Product. Please try after Sometime.", Toast.LENGTH_SHORT).show();
			}
			Log.d(TAG, "End consumption flow.");
		}
	};

	private void setInAppPurchase_Feature_On_Popular() {

		// A null helper makes the tap do nothing.
		if (mHelper != null) {
			try {
				Log.d(TAG, "Launching purchase flow for gas.");

				mHelper.launchPurchaseFlow(getActivity(),
						SKU_GET_FEATURE_ON_POPULAR, RC_REQUEST,
						mPurchaseFinishedListener);
			} catch (java.lang.IllegalStateException e) {
				// An IllegalStateException from the helper is answered with a retry prompt instead
				// of a crash.
				Toast.makeText(getActivity(), "Please retry in a few seconds.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	void complain(String message) {
		Log.e(TAG, "**** BookDetail_Purchase Error: " + message);
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setTitle("Alert");
		alertDialog.setMessage(message);
		// The OK button only closes the dialog.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		alertDialog.show();
	}

	private void update_all_purchased() {

		// Needs both a login and the flag; for example, a logged-out buyer gets the flag but no
		// server update.
		if (Global.getIsLogin(getActivity()) && Global.getPopularUsernameHighlightPurchase(getActivity())) {
			ParseQuery<ParseObject> queryP = ParseQuery.getQuery("KUsers");
			// Filters on objectId, which Parse keeps unique, so the loop normally sees one row.
			queryP.whereEqualTo("objectId", Global.getUserId(getActivity()));
			queryP.findInBackground(new FindCallback<ParseObject>() {
				public void done(List<ParseObject> objects, ParseException e) {
					// Query errors are ignored, leaving the row unchanged.
					if (e == null) {
						for (ParseObject location : objects) {
							location.put("all_list_purchased_date",
									Global.getDate(System.currentTimeMillis()));
							// Saved in the background without a callback, so a failed save goes
							// unreported.
							location.saveInBackground();
						}
					}
				}
			});
		}

	}

	private void update_popular_purchased() {
		if (Global.getIsLogin(getActivity()) && Global.getFeatureOnPopularPurchase(getActivity())) {

			ParseQuery<ParseObject> queryP = ParseQuery.getQuery("KUsers");
			queryP.whereEqualTo("objectId", Global.getUserId(getActivity()));
			queryP.findInBackground(new FindCallback<ParseObject>() {
				public void done(List<ParseObject> objects, ParseException e) {
					if (e == null) {
						for (ParseObject location : objects) {
							// Sets popularity to 1 and stamps the purchase date on the same row
							// before saving.
							location.put("popularity", 1);
							location.put("popular_purchased_date",
									Global.getDate(System
											.currentTimeMillis()));
							location.saveInBackground();
						}
					}
				}
			});

		}
	}

}
