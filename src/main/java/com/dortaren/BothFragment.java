/*
 * Drives the main user-list screen. It loads profiles of the KUsers class from Parse into a
 * pull-to-refresh list, picks the query from the static KActivity.selection string (all, male,
 * female, popular or the distance-filtered discover modes), and pages through results with the
 * shared KActivity.offset. Each refresh runs one AsyncTask that turns records into kuser rows,
 * splices in sample rows from GetPopulardata and ad placeholders, sets a new adapter on the list,
 * then chains the male and female count tasks. The same fragment owns the own-profile dialog with
 * its create, update and delete flows and the push to nearby matching users, the in-app billing
 * flow through IabHelper, and a fused location client whose fixes are copied into
 * KActivity.latitude and longitude for the distance queries.
 */
package com.dortaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortaren.model.Global;
import com.dortaren.model.kuser;
import com.dortaren.rangebar.RangeBar;
import com.dortaren.util.IabHelper;
import com.dortaren.util.IabResult;
import com.dortaren.util.Inventory;
import com.dortaren.util.Purchase;
import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.parse.SendCallback;
import com.special.ResideMenu.ResideMenu;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Google API connection listener, fused location listener and location-settings
 * result callback. The client built in buildGoogleApiClient, the update request in
 * startLocationUpdates and the check in checkLocationSettings therefore all report back to methods
 * on this same instance.
 */
public class BothFragment extends Fragment implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		LocationListener, ResultCallback<LocationSettingsResult> {

	/**
	 * Page size for the two discover queries. The footer's load-more button advances
	 * KActivity.offset by this same amount while a discover mode is selected, so the skip on the
	 * next query lines up with the rows already fetched.
	 */
	int LoadData = 47;
	/**
	 * Lowest discover distance in miles, used when the discover seek bar sits at 0. Any other bar
	 * position p becomes this value plus p cut down to a multiple of ten, so with the floor at 20
	 * a position of 37 means 50 miles.
	 */
	int initialSearchValue = 20;

	private View parentView;
	/**
	 * Public statics written into the profile record on every save and read back in onResume and
	 * userProfile. CountryCode is lower-cased and looked up as a drawable name to show the flag
	 * image.
	 */
	public static String CountryName, CountryCode;
	ImageView ivBoth, ivMale, ivFemale, ivDiscover, ivProfile, ivCountry,
			ivSlideBar, ivDiscoverMale, ivDiscoverFemale, ivProfilePic;
	TextView tvAdduser, tvMaleCount, tvFemaleCount, tvSlide, tvSearchDistance,
			tvDiscoverPref;
	/**
	 * Log tag shared by the billing, location and setup messages in this class.
	 */
	static final String TAG = "Splace";
	ListView actualListView;
	LinearLayout linearSlide, linearDiscover,tvInapp;
	RelativeLayout relSlidebar;
	private ResideMenu resideMenu;
	SeekBar seekDistance, searchDistsb;
	EditText etcountry;

	KUserAdapter adpKUser;
	/**
	 * JPEG bytes of the picture chosen in the photo sheet. onActivityResult fills it, and the next
	 * setAddProfile or setUpdateProfile uploads it as a ParseFile and attaches it as profile_url;
	 * while it is null no picture is uploaded.
	 */
	private byte[] imageProfile;
	/**
	 * Position used when saving the profile and as the centre of the discover distance filters. It
	 * is rebuilt from KActivity.latitude and longitude in every onResume, so it reflects the
	 * coordinates at the last resume, not the newest fix.
	 */
	ParseGeoPoint parseGeo;
	/**
	 * Discover search radius in miles. It is read through Global when the view is created and
	 * updated by the discover seek bar just before that bar triggers a reload.
	 */
	int distance;
	/**
	 * Holds "true" or "false" for the gender chosen in the profile dialog; the save tasks turn it
	 * into the integer 1 or 0 stored in is_male and into the "1" or "0" string that sendPush
	 * expects.
	 */
	String addprofilegender;
	MaterialAnimatedSwitch switchMale, switchFemale, switchNotification;
	/**
	 * minAge and maxAge bound the discover queries' age filter. diffAge, initialAgeValue and
	 * maxAgeValue belong to the notification range bar in formPreference: its tick count and the
	 * two thumb offsets, all counted from that dialog's own lower bound.
	 */
	int diffAge, minAge, maxAge, initialAgeValue, maxAgeValue;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Backing rows for the list. Each fetch task clears it only when KActivity.offset is 0 and
	 * otherwise appends the new page, and the adapters read it by position.
	 */
	ArrayList<kuser> listUser;
	boolean boolDistance, boolMale, boolFemale;
	/**
	 * The own-profile dialog. onResume checks whether it is showing, so setUpViews creates one
	 * before any user action, and userProfile replaces it with a fresh dialog each time it opens.
	 */
	Dialog dialogProfile;
	Dialog dialogprofilePic;
	private static int RESULT_LOAD_IMG = 1;
	/**
	 * Request codes for the two photo intents; onActivityResult tells the camera thumbnail and the
	 * gallery pick apart by these values.
	 */
	private static final int CAMERA_CODE = 101, GALLERY_CODE = 201;
	TextView ageRangetv;
	RangeBar rangebar;
	TextView searchDisttv;
	TextView notificationShowMetv;
	/**
	 * Mirror the notification gender switches in formPreference; each switch listener writes its
	 * state both here and through Global.
	 */
	boolean isNotificationMen = false;
	boolean isNotificationWomen = false;
	int maxSearchValue = 50;
	/**
	 * Set when a Discover tap had to ask for location settings. A later successful settings
	 * resolution in onActivityResult sees it, clears it and continues into discoverlist, so the
	 * tap completes once without being repeated.
	 */
	boolean boolLocation = false;

	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_DISABLE_SCROLL = 1;
	static final int MENU_SET_MODE = 2;
	static final int MENU_DEMO = 3;
	/**
	 * Request code for all three billing purchase flows. onActivityResult hands every result to
	 * mHelper.handleActivityResult first, which is how purchase results under this code reach
	 * mPurchaseFinishedListener.
	 */
	static final int RC_REQUEST = 10001;

	/**
	 * Store links and URI prefixes for the external messaging app. A row click in KUserAdapter
	 * appends the username to the profile prefix; the market link and then the web link are the
	 * fallback when no installed app handles that URI.
	 */
	private static final String KIK_MESSENGER_PLAY_STORE_URL = "market://details?id=kik.android";
	private static final String KIK_MESSENGER_PLAY_STORE_WEB_URL = "https://play.google.com/store/apps/details?id=kik.android";
	private static final String KIK_MESSENGER_API_BACK_URL = "kik-share://kik.com/back";
	private static final String KIK_MESSENGER_API_PROFILE_URL = "kik-share://kik.com/u/";

	// The helper object
	IabHelper mHelper;

	/**
	 * Product ids of the three purchases. The inventory and purchase listeners compare product ids
	 * against these to decide which Global flag to set and which server update to run.
	 */
	public static String SKU_GET_MORE_USERS = "com.getmoreusers";
	public static String SKU_GET_POPULAR_USERNAME = "com.getpopularusername";
	public static String SKU_GET_FEATURE_ON_POPULAR = "com.featureonpopular";

	/**
	 * Desired interval between location fixes, 10 s; the fastest accepted interval below is half
	 * of it, 5000 ms.
	 */
	public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

	public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

	/**
	 * Bundle keys written in onSaveInstanceState and read back in updateValuesFromBundle; both
	 * sides must use the same three keys.
	 */
	protected static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting-location-updates";

	protected static final String KEY_LOCATION = "location";

	protected static final String KEY_LAST_UPDATED_TIME_STRING = "last-updated-time-string";

	public GoogleApiClient mGoogleApiClient;

	public LocationRequest mLocationRequest;
	public LocationSettingsRequest mLocationSettingsRequest;

	/**
	 * Becomes true once a location-update request has registered and false once removal completes.
	 * onResume restarts updates only while this is true and the client is connected.
	 */
	public Boolean mRequestingLocationUpdates;

	public String mLastUpdateTime;

	public Location mCurrentLocation;

	/**
	 * Request code for the location-settings resolution dialog started in onResult;
	 * onActivityResult continues the Discover flow when a result arrives under it.
	 */
	protected static final int REQUEST_CHECK_SETTINGS = 1;

	public static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.layout_both, container, false);
		// Both shared flags are cleared on each view creation. The Discover preference link and
		// the preference dialog's more button set boolSettingPref again before opening the
		// settings screen, and the Discover tap sets boolFragmentLocation when it has no location.
		KActivity.boolSettingPref = false;
		KActivity.boolFragmentLocation = false;
		mRequestingLocationUpdates = false;
		mLastUpdateTime = "";
		// Restores location state before the client is built, so a saved
		// mRequestingLocationUpdates survives recreation and onResume can restart the updates.
		updateValuesFromBundle(savedInstanceState);
		// These three calls must run in this order: the settings request built last wraps
		// mLocationRequest, which would still be null if createLocationRequest ran after it.
		buildGoogleApiClient();
		createLocationRequest();
		buildLocationSettingsRequest(); 

		// Create the helper, passing it our context and the public key to verify signatures with
		 mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

		mHelper.enableDebugLogging(false);
		    
		    // Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		// Billing setup runs asynchronously. Only after it succeeds is the inventory queried, and
		// mGotInventoryListener then sets the purchase flags that the list footer and the profile
		// dialog read; on failure nothing is queried and the flags keep their stored values.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result)
			{
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					return;
				}

				// Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync( mGotInventoryListener );
			}
		});
		// setUpViews binds every view and posts the first delayed refresh. downScroll further down
		// needs linearDiscover, which setUpViews assigns, so setUpViews must run first.
		setUpViews(parentView);
		CountryName = Global.getCountryName(getActivity());
		CountryCode = Global.getCountryCode(getActivity());
		boolMale = Global.getIsDiscoverMen(getActivity());
		boolFemale = Global.getIsDiscoverWomen(getActivity());
		distance = Global.getDiscoverSearchDist(getActivity());
		// The age calls pass 18 and 28 as their second arguments; the two results bound the age
		// filter of both discover queries.
		minAge = Global.getDiscoverMinAge(getActivity(), 18);
		maxAge = Global.getDiscoverMaxAge(getActivity(), 28);
		
		boolDistance = false;
		downScroll();


		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Updates are restarted only when they had been running before the pause and the client is
		// connected, since onPause removed them.
		if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
			startLocationUpdates();
		}
		// Takes a fresh snapshot of the shared coordinates for the discover queries and profile
		// saves, so a fix received while the fragment was paused is used by the next query.
		parseGeo = new ParseGeoPoint(KActivity.latitude, KActivity.longitude);
		// While the profile dialog is open, the country text and flag are refreshed from the
		// static CountryName and CountryCode, for example when the country picker started from
		// that dialog returns.
		if (dialogProfile.isShowing()) {
			etcountry.setText(CountryName);
			InputStream inputStream = null;
			try {
				try {
					// getIdentifier returns 0 when no drawable has that name, so an unknown code
					// yields resource id 0; a null CountryCode throws, which the catch only
					// prints.
					int drawableResourceId = getResources().getIdentifier(
							CountryCode.toLowerCase(), "drawable",
							getActivity().getPackageName());

					ivCountry.setImageResource(drawableResourceId);
				} finally {
					if (inputStream != null)
						inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		}

	/**
	 * Shows the notification-preference dialog, opened after a new profile is saved. It binds the
	 * age range bar, the distance bar and three switches to values read through Global, and every
	 * listener writes its change back through Global as it happens. Done, Skip and the more button
	 * all finish with Global.saveNotificationPreference; Skip first resets distance, both genders
	 * and the on switch.
	 */
	private void formPreference() {
		// The notification age range; the fragment's minAge and maxAge stay Discover's.
		int minAge, maxAge;
		Global.removeInstaller(getActivity());
		final Dialog dialogPreference = new Dialog(getActivity());
		dialogPreference.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogPreference.setContentView(R.layout.preference);
		ageRangetv = (TextView) dialogPreference
				.findViewById(R.id.notification_ageRangetv);
		rangebar = (RangeBar) dialogPreference
				.findViewById(R.id.notification_rangebar);
		searchDisttv = (TextView) dialogPreference
				.findViewById(R.id.notification_searchDisttv);
		notificationShowMetv = (TextView) dialogPreference
				.findViewById(R.id.notificationShowMetv);
		searchDistsb = (SeekBar) dialogPreference
				.findViewById(R.id.notification_searchDistsb);
		// The user's own age picks the lower bound: 18 for age 0 or over 18, otherwise 15. The
		// upper bound chosen in each branch is then replaced by the fixed 99, so diffAge is 81 or
		// 84. parseInt throws if the stored age is not a number.
		int Age = Integer.parseInt(Global.getAge(getActivity()));
		if (Age==0) {
			minAge = 18;
			maxAge = 28;
		}else if (Age>18) {
			minAge = 18;
			maxAge = 48;
		}else{
			minAge = 15;
			maxAge = 28;
		}
		maxAge = 99;
		diffAge = maxAge - minAge;
		// Thumb offsets are stored relative to minAge. Example: age 25 gives minAge 18; stored
		// notification ages 20 and 40 give initialAgeValue 2 and maxAgeValue 22, the right thumb
		// is placed at 21, and the listener stores 18 + 21 + 1 = 40 again, so the minus one here
		// and the plus one in the listener cancel out.
		initialAgeValue = Global.getNotificationMinAge(getActivity(), minAge) - minAge;
		maxAgeValue = Global.getNotificationMaxAge(getActivity(), maxAge) - minAge;
		Log.i("initialAgeValue", "" + initialAgeValue);
		Log.i("maxAgeValue", "" + maxAgeValue);
		switchNotification = (MaterialAnimatedSwitch) dialogPreference
				.findViewById(R.id.switchDiscover);
		switchMale = (MaterialAnimatedSwitch) dialogPreference
				.findViewById(R.id.SwitchMale);
		switchFemale = (MaterialAnimatedSwitch) dialogPreference
				.findViewById(R.id.SwitchFemale);

		switchNotification.setOnCheckedChangeListener(new MaterialAnimatedSwitch.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(boolean isChecked) {
				if (isChecked) {
					Global.setIsNotification(getActivity(), true);
				} else {
					Global.setIsNotification(getActivity(), false);
				}
			}
		});
		// The distance above the floor is cut to a multiple of ten by integer division before
		// Math.round sees it, so the round changes nothing. Example: a difference of 57 becomes 5,
		// then 50.
		int progress  = Global.getNotificationSearchDist(getActivity()) - Global.initialSearchValue;
		int progressValue = Math.round(progress / 10) * 10;
		searchDistsb.setMax(Global.maxSearchValue - Global.initialSearchValue);
		searchDistsb.setProgress(progressValue);
		searchDisttv.setText(Global.getNotificationSearchDist(getActivity())
				+ " Miles");
		ageRangetv.setText((initialAgeValue + minAge) + " - "
				+ (maxAgeValue + minAge));
		// The bar gets diffAge ticks, the same span the offsets above are measured in, so index i
		// always means age minAge + i.
		rangebar.setTickCount(diffAge);
		rangebar.setThumbIndices(initialAgeValue, maxAgeValue - 1);
		rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

			@Override
			public void onIndexChangeListener(RangeBar rangeBar,
					int leftThumbIndex, int rightThumbIndex) {
				Log.i("leftThumbIndex", "" + leftThumbIndex);
				Log.i("rightThumbIndex", "" + rightThumbIndex);
				// Each thumb move is saved at once, the right index plus one, so leaving the bar
				// untouched round-trips the stored range unchanged.
				Global.setNotificationMinAge(getActivity(), minAge + leftThumbIndex);
				Global.setNotificationMaxAge(getActivity(), minAge + rightThumbIndex + 1);
				ageRangetv.setText((minAge + leftThumbIndex) + " - "
						+ (minAge + (rightThumbIndex + 1)));

			}
		});
		searchDistsb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Position 0 maps straight to the floor distance. Any other position is cut to its
				// multiple of ten and set back on the bar; that call fires this listener again
				// with the cut value, which maps to itself, so it settles after one more pass.
				// Example: 27 becomes 20, so the floor plus 20 miles is shown and stored.
				if (progress == 0) {
					searchDisttv.setText(Global.initialSearchValue + " Miles");
					Global.setNotificationSearchDist(getActivity(), Global.initialSearchValue);
				} else {
					int progressValue = Math.round(progress / 10) * 10;
					seekBar.setProgress(progressValue);
					searchDisttv.setText(
							Global.initialSearchValue + progressValue + " Miles");
					Global.setNotificationSearchDist(getActivity(), Global.initialSearchValue + progressValue);
				}
			}
		});

		switchMale
				.setOnCheckedChangeListener(new MaterialAnimatedSwitch.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							boolean isChecked) {
						// The summary line lists the genders still switched on; the other switch's
						// current state decides whether both, one or none are named.
						if (switchFemale.isChecked()) {
							if (isChecked) {
								notificationShowMetv.setText("Men, Women");
							} else {
								notificationShowMetv.setText("Women");
							}

						} else {
							if (isChecked) {
								notificationShowMetv.setText("Men");
							} else {
								notificationShowMetv.setText("");
							}
						}
						isNotificationMen = isChecked;
						Global.setIsNotificationMen(getActivity(), isChecked);

					}
				});

		switchFemale
				.setOnCheckedChangeListener(new MaterialAnimatedSwitch.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							boolean isChecked) {

						if (switchMale.isChecked()) {
							if (isChecked) {
								notificationShowMetv.setText("Men, Women");
							} else {
								notificationShowMetv.setText("Men");
							}

						} else {
							if (isChecked) {
								notificationShowMetv.setText("Women");
							} else {
								notificationShowMetv.setText("");
							}
						}
						isNotificationWomen = isChecked;
						Global.setIsNotificationWomen(getActivity(), isChecked);

					}
				});
		Button btnSkip = (Button) dialogPreference.findViewById(R.id.btnSKIP);
		Button btnDone = (Button) dialogPreference.findViewById(R.id.btnDone);
		ImageView btnMore = (ImageView) dialogPreference
				.findViewById(R.id.btnMorePreference);
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					dialogPreference.dismiss();
				// Saving happens after dismiss on every exit path; the individual values were
				// already written one by one by the listeners above.
				Global.saveNotificationPreference(getActivity());
			}
		});
		btnSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skip discards distance and gender edits and turns notifications on for both
				// genders, but keeps any age change, because the range bar already wrote it
				// through Global.
				Global.setNotificationSearchDist(getActivity(), Global.initialSearchValue);
				Global.setIsNotificationMen(getActivity(), true);
				Global.setIsNotificationWomen(getActivity(), true);
				Global.setIsNotification(getActivity(), true);
				dialogPreference.dismiss();
				Global.saveNotificationPreference(getActivity());

			}
		});
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					dialogPreference.dismiss();
				// Opens the settings screen on its notification tab and keeps this fragment on the
				// back stack, so Back returns here.
				KActivity.boolSettingPref = true;
				KActivity.NotificationTab = true;
				Fragment newFragment = new SettingFragment();
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.main_fragment, newFragment);
				transaction.addToBackStack(null);
				transaction.commit();
				Global.saveNotificationPreference(getActivity());
			}
		});
		dialogPreference.show();
		// The stored on, men and women flags are pushed into the switches 200 ms after the dialog
		// is shown, and the summary is then set from the resulting switch states; when neither
		// gender is on, the summary keeps the text it already had.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				switchMale.doChecked(Global.getIsNotificationMen(getActivity()));
				switchFemale.doChecked(Global
						.getIsNotificationWomen(getActivity()));
				switchNotification
						.doChecked(Global.getIsNotification(getActivity()));
				if (switchMale.isChecked()) {
					if (switchFemale.isChecked()) {
						notificationShowMetv.setText("Men, Women");
					} else {
						notificationShowMetv.setText("Men");
					}
				} else if (switchFemale.isChecked()) {
					notificationShowMetv.setText("Women");
				}
			}
		}, 200);
	}

	/**
	 * Binds the main layout. It reads the side menu from the host, which must be a KActivity or
	 * the cast throws, wires the distance bar, the gender and discover tabs, the pull-to-refresh
	 * list with its refresh dispatch, and prebuilds dialogProfile. The first data load is not
	 * started directly but posted 500 ms later through setRefreshing.
	 */
	private void setUpViews(View view) {
		KActivity parentActivity = (KActivity) getActivity();
		resideMenu = parentActivity.getResideMenu();

		linearSlide = (LinearLayout) view.findViewById(R.id.linearChangeSlide);
		tvSlide = (TextView) view.findViewById(R.id.tvSlide);
		relSlidebar = (RelativeLayout) view
				.findViewById(R.id.relativeSlideBar);
		ivSlideBar = (ImageView) view.findViewById(R.id.ivSlideBar);

		tvDiscoverPref = (TextView) view.findViewById(R.id.tvDiscoverPref);
		// The discover label string is rendered through Html.fromHtml, so markup in the string
		// resource shows styled.
		String redString = getResources().getString(R.string.discover);
		tvDiscoverPref.setText(Html.fromHtml(redString));

		tvSearchDistance = (TextView) view
				.findViewById(R.id.tvSearchDisttv);
		seekDistance = (SeekBar) view.findViewById(R.id.searchDistsb);
		// Back from Settings, a restored bar would store its old distance over the new one.
		seekDistance.setSaveEnabled(false);
		ivDiscoverMale = (ImageView) view.findViewById(R.id.ivDiscoverMale);
		ivDiscoverFemale = (ImageView) view
				.findViewById(R.id.ivDiscoverFemale);
		// Same cutting as in formPreference: the stored discover distance minus
		// Global.initialSearchValue, reduced to a multiple of ten, positions the bar.
		int progress  = Global.getDiscoverSearchDist(getActivity()) - Global.initialSearchValue;
		int progressValue = Math.round(progress / 10) * 10;
		seekDistance.setMax(Global.maxSearchValue - Global.initialSearchValue);
		seekDistance.setProgress(progressValue);
		tvSearchDistance.setText(
				Global.getDiscoverSearchDist(getActivity()) + " Miles");

		// Toggles the distance panel; the label and arrow always offer the opposite action to the
		// current state.
		linearSlide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (relSlidebar.getVisibility() == View.VISIBLE) {
					relSlidebar.setVisibility(View.GONE);
					tvSlide.setText("Show");
					ivSlideBar.setImageResource(R.drawable.arrow_down);

				} else {
					relSlidebar.setVisibility(View.VISIBLE);
					tvSlide.setText("Hide");
					ivSlideBar.setImageResource(R.drawable.arrow_up);

				}

			}
		});

		seekDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// This listener uses the fragment's own floor of 20. Example: progress 37 is cut
				// to 30, so 50 miles is shown, stored through Global and put into distance, and
				// setRefreshing then reloads the current mode with the new radius.
				if (progress == 0) {
					tvSearchDistance.setText(initialSearchValue + " Miles");
					Global.setDiscoverSearchDist(getActivity(), initialSearchValue);
					distance = initialSearchValue;
					mPullRefreshListView.setRefreshing();
				} else {
					int progressValue = Math.round(progress / 10) * 10;
					seekBar.setProgress(progressValue);
					tvSearchDistance.setText(
							initialSearchValue + progressValue + " Miles");
					Global.setDiscoverSearchDist(getActivity(), initialSearchValue
							+ progressValue);
					distance = initialSearchValue + (progressValue);
					mPullRefreshListView.setRefreshing();

				}
			}
		});
		linearDiscover = (LinearLayout) view
				.findViewById(R.id.linearDiscover);
		ivBoth = (ImageView) view.findViewById(R.id.ivBothMenu);
		ivMale = (ImageView) view.findViewById(R.id.ivMaleMenu);
		ivFemale = (ImageView) view.findViewById(R.id.ivFemaleMenu);
		ivDiscover = (ImageView) view.findViewById(R.id.ivMenuDiscover);
		tvAdduser = (TextView) view.findViewById(R.id.tvAdduser);
		tvMaleCount = (TextView) view.findViewById(R.id.tvCountMale);
		tvFemaleCount = (TextView) view.findViewById(R.id.tvCountFemale);
		ivProfile = (ImageView) view.findViewById(R.id.imageView1);
		tvMaleCount.setText(("0"));
		tvFemaleCount.setText(("0"));

		tvAdduser.setText("K Usernames");

		// For a logged-in user the profile icon switches to the minus image and the user's record
		// gets last_time_connected_new set to now, which other users' lists turn into a recent
		// time-ago label.
		if (Global.getIsLogin(getActivity())) {
			ivProfile.setImageResource(R.drawable.minus);
			ParseQuery<ParseObject> queryP = ParseQuery.getQuery("KUsers");
			queryP.whereEqualTo("objectId", Global.getUserId(getActivity()));
			queryP.findInBackground(new FindCallback<ParseObject>() {
				public void done(List<ParseObject> results, ParseException e) {
					if (e == null) {
						for (ParseObject profile : results) {


							// Global.getDate's text is parsed back with the same pattern to store
							// a real Date. If the text does not match the pattern, the exception
							// is swallowed and that record is not saved.
							String date = Global.getDate(System.currentTimeMillis());
							String format = "yyyy-MM-dd HH:mm:ss";
							SimpleDateFormat formater = new SimpleDateFormat(format);
							try {
								Date parsedDate = formater.parse(date);
								profile.put("last_time_connected_new", parsedDate);
								profile.saveInBackground();
							} catch (Exception e1) {}
						}
					}
				}
			});
		}
		// The menu icon opens the side menu through KActivity's static resideMenu rather than the
		// instance fetched at the top of this method.
		parentView.findViewById(R.id.menu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						KActivity.resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
					}
				});
		ivProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userProfile();
			}
		});

		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);

		// This listener only logs the scroll state; paging is driven by the footer button, not by
		// scrolling.
		mPullRefreshListView
				.setOnScrollListener(new AbsListView.OnScrollListener(){
					private int mLastFirstVisibleItem;
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						Log.i("scrollState", scrollState+"");
					}

					@Override
					public void onScroll(final AbsListView listView,
							final int firstVisibleItem,
							final int visibleItemCount, final int totalItemCount)
					{
					}

				});
		
		// The promotion strip shows only for logged-in users who have not bought the popular
		// feature; for logged-out users it keeps the visibility it was inflated with.
		tvInapp = (LinearLayout) view.findViewById(R.id.tvInapp);
		if (Global.getIsLogin(getActivity())) {

			if (Global.getFeatureOnPopularPurchase(getActivity()))
			{
				tvInapp.setVisibility(View.GONE);
			}
			else
			{
				tvInapp.setVisibility(View.VISIBLE);
			}
		}
		tvInapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setInAppPurchase_Feature_On_Popular();
			}
		});

		// Central dispatch for every reload: it stamps the last-updated label, then starts the
		// task that matches KActivity.selection. Each task ends the animation with
		// onRefreshComplete; without a network no task runs and the OK button of
		// showMessageSingleDialog ends it instead.
		final PullToRefreshBase.OnRefreshListener<ListView> refreshListener =
				new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Do work to refresh the list here.
						if(Global.isNetworkAvailable(getActivity())) {
							// Selection strings match case-insensitively; "mail" and "femail" pick
							// the male-only and female-only queries.
							if (KActivity.selection.equalsIgnoreCase("all")) {
								new GetDataTask().execute();
							} else if (KActivity.selection.equalsIgnoreCase("mail")) {
								new GetMail().execute("Mail");
							} else if (KActivity.selection.equalsIgnoreCase("femail")) {
								new GetFemail().execute("Femail");
							} else if (KActivity.selection.equalsIgnoreCase("popular")) {
								new GetPopular().execute();
							} else if (KActivity.selection.equalsIgnoreCase("discover"))
							{
								// Discover needs a profile. Logged-in users get the distance panel
								// and GetDiscover with their Discover gender flags; others are
								// sent into the profile dialog, shown the three-row ad placeholder
								// list and given fresh counts.
								if (Global.getIsLogin(getActivity())) {
									boolDistance = true;
									upScroll();
									new GetDiscover(Global.getIsDiscoverMen(getActivity()), Global.getIsDiscoverWomen(getActivity())).execute();
								}
								else {
									ivProfile.performClick();
									loadDefaultDiscover();
									new GetMaleCount().execute();
								}
							} else if (KActivity.selection.equalsIgnoreCase("DiscoverMale"))
							{
								// The second argument decides whether GetDiscoverMaleFamale
								// queries at all; when that gender is switched off in the Discover
								// preferences, only fixed sample rows are shown.
								if (Global.getIsDiscoverMen(getActivity())) {
									new GetDiscoverMaleFamale(true, true).execute();
								}
								else {
									new GetDiscoverMaleFamale(true, false).execute();
								}
							} else if (KActivity.selection.equalsIgnoreCase("DiscoverFemale"))
							{
								if (Global.getIsDiscoverWomen(getActivity())) {
									new GetDiscoverMaleFamale(false, true).execute();
								}
								else {
									new GetDiscoverMaleFamale(false, false).execute();
								}
							}
						}
						else
						{
							showMessageSingleDialog(getActivity(), "No Internet Connection", "You don't have internet connection.");
						}
					}
				};
		mPullRefreshListView.setOnRefreshListener(refreshListener);
		// PullToRefresh 2.1.1 calls the refresh listener only after a pull; setRefreshing() reaches it here.
		mPullRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				if (state == PullToRefreshBase.State.MANUAL_REFRESHING)
					refreshListener.onRefresh(refreshView);
			}
		});

		// The inner ListView is what each task sets its adapter on and scrolls with setSelection
		// after a load.
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);

		// A one-row seed so listUser is not empty before the first load; any load at offset 0
		// clears it.
		listUser = new ArrayList<kuser>();
		for (int i = 0; i < 1; i++) {
			kuser user = new kuser();
			user.setUsername("Test user " + i);
			user.setAge("00");
			listUser.add(user);
		}

		// Deferred first load: setRefreshing(true) raises the manual-refresh pull event, which the
		// listener above forwards to the dispatch with the current KActivity.selection.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullRefreshListView.setRefreshing(true);
			}
		}, 500);
		// The Both tab loads the popular list; like the gender tabs it hides the distance panel
		// first, and with no network it only shows the message.
		ivBoth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolDistance = false;
				downScroll();
				if(Global.isNetworkAvailable(getActivity())) {
					KActivity.selection = "popular";
					mPullRefreshListView.setRefreshing();
				}
				else
				{
					showMessageSingleDialog(getActivity(), "No Internet Connection", "You don't have internet connection.");
				}
			}
		});
		ivDiscover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Discover flow. Logged-out users get a prompt whose OK opens the profile dialog.
				// Logged-in users without a GPSTracker fix go through the location-settings check
				// while the Global location preference is unset and continue later in
				// onActivityResult; otherwise the Discover preference decides between loading the
				// discover list and showing the placeholders with a hint.
				if (Global.getIsLogin(getActivity())) {
					GPSTracker gpstracker = new GPSTracker(getActivity());
					if (!gpstracker.canGetLocation()) {
						KActivity.boolFragmentLocation = true;
						if (!Global.getLocationPref(getActivity()))
						{
							boolLocation = true;
							checkLocationSettings();
						}
						else {
							if (Global.getIsDiscover(getActivity())) {
								boolDistance = true;
								upScroll();
								if(Global.isNetworkAvailable(getActivity())) {
									KActivity.selection = "discover";
									mPullRefreshListView.setRefreshing();
								}
								else
								{
									showMessageSingleDialog(getActivity(), "No Internet Connection", "You don't have internet connection.");
								}
							} else {
								loadDefaultDiscover();
								Global.showDialog(getActivity(), "Please enable Discover in Preference.");
							}
						}
						
					}
					else {
						if (Global.getIsDiscover(getActivity())) {
							boolDistance = true;
							upScroll();
							if(Global.isNetworkAvailable(getActivity())) {
								KActivity.selection = "discover";
								mPullRefreshListView.setRefreshing();
							}
							else
							{
								showMessageSingleDialog(getActivity(), "No Internet Connection", "You don't have internet connection.");
							}
						} else {
							loadDefaultDiscover();
							Global.showDialog(getActivity(), "Please enable Discover in Preference.");
						}
					}
				} else {
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.alretlogin);

					Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							ivProfile.performClick();
						}
					});
					dialog.show();
				}
			}
		});

		ivFemale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolDistance = false;
				downScroll();
				if(Global.isNetworkAvailable(getActivity())) {
					KActivity.selection = "femail";
					mPullRefreshListView.setRefreshing();
				}
				else
				{
					showMessageSingleDialog(getActivity(), "No Internet Connection", "You don't have internet connection.");
				}
			}
		});
		ivMale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolDistance = false;
				downScroll();
				if(Global.isNetworkAvailable(getActivity())) {
					KActivity.selection = "mail";
					mPullRefreshListView.setRefreshing();
				}
				else
				{
					showMessageSingleDialog(getActivity(), "No Internet Connection", "You don't have internet connection.");
				}
			}
		});

		// The two gender buttons on the distance panel switch between male-only and female-only
		// discover; the dispatch reads the Discover gender flags only when the refresh runs.
		ivDiscoverMale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Global.isNetworkAvailable(getActivity())) {
					KActivity.selection = "DiscoverMale";
					mPullRefreshListView.setRefreshing();
				}
				else
				{
					showMessageSingleDialog(getActivity(), "No Internet Connection", "You don't have internet connection.");
				}
			}
		});
		ivDiscoverFemale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Global.isNetworkAvailable(getActivity())) {
					KActivity.selection = "DiscoverFemale";
					mPullRefreshListView.setRefreshing();
				}
				else
				{
					showMessageSingleDialog(getActivity(), "No Internet Connection", "You don't have internet connection.");
				}
			}
		});
		
		// Prebuilt so that onResume can call isShowing before the user has opened the profile
		// dialog; userProfile replaces it with a fresh one each time.
		dialogProfile = new Dialog(getActivity());
		dialogProfile.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogProfile.setContentView(R.layout.add_profile);
		dialogProfile.getWindow().setGravity(Gravity.BOTTOM);
		dialogProfile.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialogProfile.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		etcountry = (EditText) dialogProfile.findViewById(R.id.etCountry);
		ivCountry = (ImageView) dialogProfile.findViewById(R.id.ivCountry);

		tvDiscoverPref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens settings on the Discover tab, with NotificationTab false, keeping this
				// fragment on the back stack.
				KActivity.boolSettingPref = true;
				KActivity.NotificationTab = false;
				Fragment newFragment = new SettingFragment();
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.main_fragment, newFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});
		// A pending request from KActivity to open the profile is consumed once, by clicking the
		// profile icon on the user's behalf.
		if (KActivity.boolProfile) {
			KActivity.boolProfile = false;
			ivProfile.performClick();
		}

	}

	/**
	 * Shows three identical ad-flagged placeholders through KUserAdapterAds, which draws index 0
	 * as the header row and indices 1 and 2 as the two ad layouts, so none of the placeholder's
	 * user fields are displayed. It also ends any running refresh.
	 */
	protected void loadDefaultDiscover() {
		listUser = new ArrayList<kuser>();
		kuser user1 = new kuser();
		user1.setUsername("Test user ");
		user1.setAge("00");
		user1.setAds(true);
		listUser.add(user1);
		listUser.add(user1);
		listUser.add(user1);
		KUserAdapterAds adpKUser = new KUserAdapterAds(getActivity(), listUser);
		actualListView.setAdapter(adpKUser);
		// setSelection is posted so it runs after the new adapter has been laid out; it scrolls to
		// KActivity.offset, the first row of the latest page.
		actualListView.post(new Runnable() {
			@Override
			public void run() {
				actualListView.setSelection(KActivity.offset);
			}
		});
		mPullRefreshListView.onRefreshComplete();		
	}

	/**
	 * Hides the distance panel; only the discover modes show it again through upScroll.
	 */
	protected void downScroll() {
		linearDiscover.setVisibility(View.GONE);
	}
	
	protected void upScroll() {
		linearDiscover.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds and shows the bottom sheet for the user's own profile. Logged-in users see their
	 * stored name, comment, age and gender, the current picture, and update, delete and feature
	 * buttons; others see only the add button. Both save buttons run the same checks before
	 * starting a save task, and the photo sheet leads to onActivityResult, which fills
	 * imageProfile for the next save.
	 */
	protected void userProfile() {
		// Gender defaults to male for a new profile; logged-in users get their stored value
		// further down.
		addprofilegender = "true";
		dialogProfile = new Dialog(getActivity());
		dialogProfile.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogProfile.setContentView(R.layout.add_profile);
		dialogProfile.getWindow().setGravity(Gravity.BOTTOM);
		dialogProfile.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialogProfile.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		etcountry = (EditText) dialogProfile.findViewById(R.id.etCountry);
		ivCountry = (ImageView) dialogProfile.findViewById(R.id.ivCountry);		
		
		// relative_dialog
		RelativeLayout relative_dialog = (RelativeLayout) dialogProfile
				.findViewById(R.id.relative_dialog);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.slide_up);
		relative_dialog.startAnimation(hyperspaceJumpAnimation);

		final EditText etUserName = (EditText) dialogProfile
				.findViewById(R.id.etUserName);
		final EditText etComment = (EditText) dialogProfile
				.findViewById(R.id.etComment);
		final EditText etAge = (EditText) dialogProfile.findViewById(R.id.etAge);
		TextView txt_camera = (TextView) dialogProfile
				.findViewById(R.id.txt_camera);
		Button btExit = (Button) dialogProfile.findViewById(R.id.btExit);
		final Button btMale = (Button) dialogProfile.findViewById(R.id.btMale);
		final Button btFemale = (Button) dialogProfile.findViewById(R.id.btFemale);

		ImageView btAddMyProfile = (ImageView) dialogProfile
				.findViewById(R.id.btAddMyProfile);
		ivCountry = (ImageView) dialogProfile.findViewById(R.id.ivCountry);

		RelativeLayout rlAddMyProfile = (RelativeLayout) dialogProfile
				.findViewById(R.id.rlAddMyProfile);
		LinearLayout llUpdateLayout = (LinearLayout) dialogProfile
				.findViewById(R.id.llUpdateLayout);
		ImageView btUpdateMyProfile = (ImageView) dialogProfile
				.findViewById(R.id.btUpdateMyProfile);
		Button btDeleteProfile = (Button) dialogProfile
				.findViewById(R.id.btDeleteProfile);
		Button btOnPopular = (Button) dialogProfile
				.findViewById(R.id.btOnPopular);
		ivProfilePic = (ImageView) dialogProfile
				.findViewById(R.id.ivProfilePic);

		// etCountry

		etcountry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker's result is not read here; onResume refreshes the country field and
				// flag while this dialog is showing.
				Intent intent = new Intent(getActivity(),
						CountryPickerActivity.class);
				getActivity().startActivity(intent);

			}
		});

		etcountry.setText(CountryName);
		InputStream inputStream = null;
		try {
			try {
				int drawableResourceId = getResources().getIdentifier(
						CountryCode.toLowerCase(), "drawable",
						getActivity().getPackageName());

				ivCountry.setImageResource(drawableResourceId);
			} finally {
				if (inputStream != null)
					inputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// load the current profile picture

		if (Global.getIsLogin(getActivity())) {
			txt_camera.setText("Update Your Profile");
			btUpdateMyProfile.setImageResource(R.drawable.edit);
			try {
				ParseQuery<ParseObject> queryFire = new ParseQuery<ParseObject>(
						"KUsers");
				queryFire.getInBackground(Global.getUserId(getActivity()),
						new GetCallback<ParseObject>() {

							@Override
							public void done(
									ParseObject profile,
									com.parse.ParseException e) {
								if (e == null) {

									// avatar_url, a plain URL string, takes precedence over the
									// uploaded profile_url file; either one loads through Picasso
									// with the default photo as placeholder.
									String img_old = (String) profile
											.get("avatar_url");
									if (img_old != null) {
										Picasso.with(getActivity())
												.load(img_old)
												.placeholder(
														R.drawable.btnphoto)
												.into(ivProfilePic);
									} else {
										try {
											ParseFile img_new = (ParseFile) profile
													.get("profile_url");
											if (img_new != null) {
												Picasso.with(getActivity())
														.load(img_new.getUrl())
														.placeholder(
																R.drawable.btnphoto)
														.into(ivProfilePic);
											}
										} catch (Exception e1) {

										}

									}

								} else {
									Toast.makeText(getActivity(), "Error", Toast.LENGTH_LONG)
											.show();
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// layout visibility change
		if (Global.getIsLogin(getActivity())) {
			llUpdateLayout.setVisibility(View.VISIBLE);
			rlAddMyProfile.setVisibility(View.GONE);
			if (Global.getFeatureOnPopularPurchase(getActivity()))
			{
				btOnPopular.setVisibility(View.GONE);
			}
			else
			{
				btOnPopular.setVisibility(View.VISIBLE);
			}
			etUserName.setText(Global.getUsername(getActivity()));
			etComment.setText(Global.getComment(getActivity()));
			etAge.setText(Global.getAge(getActivity()));
			if (Global.getisMale(getActivity())) {
				addprofilegender = "true";
				btMale.setBackgroundResource(R.drawable.button_selected_male);
				btFemale.setBackgroundResource(R.drawable.button_not_selected);
			} else {
				addprofilegender = "false";
				btMale.setBackgroundResource(R.drawable.button_not_selected);
				btFemale.setBackgroundResource(R.drawable.button_selected_female);
			}
		}
		// Update click
		btUpdateMyProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both save buttons apply the same checks: a non-empty username without spaces and
				// an age of one to nine digits. "2a" or an empty age is rejected, "007" passes and
				// is stored as 7; nine digits stay below Integer.MAX_VALUE, so Integer.valueOf in
				// the save tasks cannot overflow.
				if (etUserName.getText().toString().length() == 0) {
					showMessageSingleDialog(getActivity(),
							"Alart", "Enter username");
				} else if (etUserName.getText().toString().contains(" ")) {
					showMessageSingleDialog(getActivity(),
							"Alart", "Space not allowed in username");
				} else if (!etAge.getText().toString().matches("[0-9]{1,9}")) {
					showMessageSingleDialog(getActivity(),
							"Alart", "Enter age");
				} else {
					// Parameters go in by position as user id, username, comment, age and gender,
					// which setUpdateProfile reads by index; the dialog closes before the save
					// finishes.
					new setUpdateProfile().execute(
							Global.getUserId(getActivity()),
							etUserName.getText().toString(),
							etComment.getText().toString(), etAge.getText()
									.toString(), addprofilegender);
					dialogProfile.dismiss();
				}
			}
		});
		// Delete btn Click
		btDeleteProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes the user's KUsers record and then clears local login state: login info
				// reset, list switched back to all, promotion strip hidden and the location
				// preference cleared. An empty or failed lookup only shows an error and closes the
				// progress dialog.
				final ProgressDialog pgdialog = new ProgressDialog(
						getActivity());
				pgdialog.setMessage("Loading...");
				pgdialog.show();
				ParseQuery<ParseObject> query = ParseQuery.getQuery("KUsers");
				query.whereEqualTo("objectId", Global.getUserId(getActivity()));
				query.findInBackground(new FindCallback<ParseObject>() {
					public void done(List<ParseObject> profiles,
							com.parse.ParseException e) {
						if (e == null && !profiles.isEmpty()) {
							for (ParseObject profile : profiles) {
								profile.deleteInBackground(new DeleteCallback() {

									@Override
									public void done(ParseException e) {
										pgdialog.dismiss();
										dialogProfile.dismiss();
										if (e == null) {
											ivProfile.setImageResource(R.drawable.plus);
											// Login flag false with empty id, name and comment and
											// age "0".
											Global.setLoginInfo(getActivity(), false,
													"", "", "", "0", false);
											KActivity.selection = "all";
											mPullRefreshListView.setRefreshing();
											tvInapp.setVisibility(View.GONE);
											Global.saveLocationPref(getActivity(), false);
										} else {
											Toast.makeText(getActivity(),
													"Error", Toast.LENGTH_LONG).show();
										}
									}
								});
							}
						} else {
							pgdialog.dismiss();
							Toast.makeText(getActivity(), "Error", Toast.LENGTH_LONG).show();
						}
					}
				});

			}
		});
		// btOnPopular
		btOnPopular.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setInAppPurchase_Feature_On_Popular();
			}
		});
		// btAddMyProfile
		btAddMyProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (etUserName.getText().toString().length() == 0) {
					showMessageSingleDialog(getActivity(),
							"Alart", "Enter username");
				} else if (etUserName.getText().toString().contains(" ")) {
					showMessageSingleDialog(getActivity(),
							"Alart", "Space not allowed in username");
				} else if (!etAge.getText().toString().matches("[0-9]{1,9}")) {
					showMessageSingleDialog(getActivity(),
							"Alart", "Enter age");
				} else {
					// setAddProfile takes username, comment, age and gender, with no id because
					// the record does not exist yet.
					new setAddProfile().execute(etUserName.getText()
							.toString(), etComment.getText().toString(), etAge
							.getText().toString(), addprofilegender);
					dialogProfile.dismiss();
				}
			}
		});

		btExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogProfile.dismiss();
			}
		});
		btMale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addprofilegender = "true";
				btMale.setBackgroundResource(R.drawable.button_selected_male);
				btFemale.setBackgroundResource(R.drawable.button_not_selected);
			}
		});
		btFemale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addprofilegender = "false";
				btMale.setBackgroundResource(R.drawable.button_not_selected);
				btFemale.setBackgroundResource(R.drawable.button_selected_female);
			}
		});

		// The photo sheet offers camera or gallery; both results come back to onActivityResult
		// under CAMERA_CODE or GALLERY_CODE, and that method closes this sheet.
		ivProfilePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogprofilePic = new Dialog(getActivity());
				dialogprofilePic.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogprofilePic.setContentView(R.layout.image);
				dialogprofilePic.getWindow().setGravity(Gravity.BOTTOM);
				dialogprofilePic.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				dialogprofilePic.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));

				// relative_dialog
				RelativeLayout relative_dialog = (RelativeLayout) dialogprofilePic
						.findViewById(R.id.relative_dialog);
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.slide_up);
				relative_dialog.startAnimation(hyperspaceJumpAnimation);

				// TextView
				TextView txt_camera = (TextView) dialogprofilePic
						.findViewById(R.id.txt_camera);
				TextView txt_gallery = (TextView) dialogprofilePic
						.findViewById(R.id.txt_gallery);
				TextView txt_cancel = (TextView) dialogprofilePic
						.findViewById(R.id.txt_cancel);

				txt_camera.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent cameraIntent = new Intent(
								android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(cameraIntent, CAMERA_CODE);
					}
				});
				txt_gallery.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, GALLERY_CODE);
					}
				});
				txt_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogprofilePic.dismiss();
					}
				});

				relative_dialog.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogprofilePic.dismiss();
					}
				});
				dialogprofilePic.show();

			}
		});

		dialogProfile.show();
	}

	/**
	 * Routes activity results. Billing results are offered to mHelper first; then only RESULT_OK
	 * results are handled, for the gallery, the camera and the location-settings dialog. Any
	 * exception, including one from a null intent or cursor, ends in a generic toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
		// Pass on the activity result to the helper for handling
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			}
			else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == GALLERY_CODE) {
					// The gallery result is decoded twice: from the file path in MediaStore's DATA
					// column for the preview, and from the content stream for the upload bytes.
					// The preview falls back to the stream bitmap when the path cannot be decoded.
					Uri targetUri = data.getData();
					try {

						String[] filePathColumn = {MediaStore.Images.Media.DATA};
						Cursor cursor = getActivity().getContentResolver().query(
								targetUri, filePathColumn, null, null, null);
						String FilePah;
						try {
							cursor.moveToFirst();
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							FilePah = cursor.getString(columnIndex);
						} finally {
							// The cursor is closed in finally, even when the DATA column is
							// missing and getString throws.
							cursor.close();
						}
						Log.i("filepath", "" + FilePah);
						BitmapFactory.Options options = new BitmapFactory.Options();
						Bitmap bmpProfile = BitmapFactory.decodeFile(FilePah,
								options);
						InputStream stream = getActivity().getContentResolver()
								.openInputStream(targetUri);
						Bitmap bm = BitmapFactory.decodeStream(stream);
						stream.close();
						imageProfile = getBitmapAsByteArray(bm);
						ivProfilePic.setImageBitmap(bmpProfile != null ? bmpProfile : bm);
						dialogprofilePic.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
					}
				} else if (requestCode == CAMERA_CODE) {
					// The camera returns only a small thumbnail in the "data" extra; it is scaled
					// to 200 by 200, and that same scaled bitmap is both shown and encoded for
					// upload.
					Bitmap bp = (Bitmap) data.getExtras().get("data");
					Bitmap scaled = Bitmap.createScaledBitmap(bp, 200, 200, true);
					imageProfile = getBitmapAsByteArray(scaled);
					ivProfilePic.setImageBitmap(scaled);
					dialogprofilePic.dismiss();
				}
				else if (requestCode == REQUEST_CHECK_SETTINGS) {
					Log.i(TAG, "User agreed to make required location settings changes.");
					startLocationUpdates();
					if (boolLocation)
					{
						boolLocation = false;
						discoverlist();
					}
				}
				else if (requestCode == Activity.RESULT_CANCELED) {
					Log.i(TAG, "User agreed to make required location settings changes.");
					startLocationUpdates();
				}
			}
		}
		catch (Exception e)
		{
			Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same choice as the Discover tap once location is available: load the discover list when
	 * Discover is enabled in the preferences, otherwise show the placeholders and a hint.
	 */
	protected void discoverlist() {
		if (Global.getIsDiscover(getActivity())) {
			boolDistance = true;
			upScroll();
			if(Global.isNetworkAvailable(getActivity())) {
				KActivity.selection = "discover";
				mPullRefreshListView.setRefreshing();
			}
			else
			{
				showMessageSingleDialog(getActivity(), "No Internet Connection", "You don't have internet connection.");
			}
		} else {
			loadDefaultDiscover();
			Global.showDialog(getActivity(), "Please enable Discover in Preference.");
		}
	}

	/**
	 * Writes the bitmap into the shared MediaStore images with the current millis as its title and
	 * returns the stored location parsed as a Uri.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(
				inContext.getContentResolver(), inImage,
				"" + System.currentTimeMillis(), null);
		return Uri.parse(path);
	}

	/**
	 * Encodes as JPEG at quality 80; a null bitmap yields null, which leaves imageProfile null so
	 * the save tasks skip the picture.
	 */
	public byte[] getBitmapAsByteArray(Bitmap bitmap) {
		byte[] byteArray = null;
		if (bitmap != null) {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
			byteArray = outputStream.toByteArray();
		}
		return byteArray;
	}

	/**
	 * Notifies nearby users that a profile was saved. It fetches every other KUsers record with a
	 * location within Global.maxSearchValue miles of the shared coordinates, keeps those whose own
	 * notification settings accept this user, and pushes to installations whose UserId is among
	 * their object ids. ismale is "1" or "0", and age must parse as an int.
	 */
	private void sendPush(final String username, final String ismale,
						  final String age, final  ParseGeoPoint parseG) {
		// the callback may run after the screen has changed, when getActivity() is null
		final Activity activity = getActivity();
		try {
			Log.i("Male", "male: " + ismale);
			Settings.Secure.getString(getActivity()
							.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			ParseGeoPoint currentLocation = new ParseGeoPoint(KActivity.latitude,
					KActivity.longitude);
			ParseQuery<ParseObject> queryUser = ParseQuery.getQuery("KUsers");
			queryUser.whereExists("currentlocation");
			queryUser.whereNotEqualTo("UserId", Global.getUserId(getActivity()));
			queryUser.whereWithinMiles("currentlocation", currentLocation, Global.maxSearchValue);
			queryUser.findInBackground(new FindCallback<ParseObject>() {
				public void done(final List<ParseObject> results, ParseException e) {
					if (e == null) {
						ArrayList<String> userId = new ArrayList<String>();
						if(results.size()>0)
						{
							ParseGeoPoint currentLocation = new ParseGeoPoint(KActivity.latitude,
									KActivity.longitude);
							for (int i = 0; i < results.size(); i++)
							{
								ParseObject object = results.get(i);
								if (object.getBoolean("isNotification"))
								{
									// Receiver-side filter, checked in order: notifications on,
									// distance truncated to whole miles within the receiver's
									// notificationDistance, the receiver accepts this gender, and
									// age within the receiver's minAge to maxAge inclusive.
									// Example: 12.9 miles counts as 12 and passes a 12-mile
									// setting; age 30 passes 18 to 30 but not 31 to 40.
									if ((int)(object.getParseGeoPoint("currentlocation")
											.distanceInMilesTo(currentLocation)) <= object.getInt("notificationDistance")) {
										if (ismale.equalsIgnoreCase("1")) {
											if (object.getBoolean("isNotificationMen")) {
												if (Integer.parseInt(age) >= object.getInt("minAge"))
												{
													if (Integer.parseInt(age) <= object.getInt("maxAge"))
													{
														userId.add(object.getObjectId());
													}
												}
											}
										}
										else {
											if (object.getBoolean("isNotificationWomen")) {
												if (Integer.parseInt(age) >= object.getInt("minAge"))
												{
													if (Integer.parseInt(age) <= object.getInt("maxAge"))
													{
														userId.add(object.getObjectId());
													}
												}
											}
										}
									}
								}
							}
						}
					try {
						// The sender's own id is dropped if present; indexOf and remove by index
						// take out only its first occurrence.
						if (userId.contains(Global.getUserId(activity)))
						{
							int index = userId.indexOf(Global.getUserId(activity));
							userId.remove(index);
						}
						Log.e("Send push users", userId.toString());
						// Targets installations by their UserId field, which setAddProfile sets to
						// the new profile's object id.
						ParseQuery<ParseInstallation> query = ParseInstallation.getQuery();
						query.whereContainedIn("UserId",
								userId);
						JSONObject jObj = new JSONObject();
						jObj.put("alert",username + " user found in your range.");
						jObj.put("title", activity.getString(R.string.app_name));
						jObj.put("age", Integer.parseInt(age));
						jObj.put("action","UPDATE_STATUS");
						// The coordinates in the payload come from the parseGeo field, not from
						// the parseG argument.
						jObj.put("latitude",parseGeo.getLatitude());
						jObj.put("longitude",parseGeo.getLongitude());

						ParsePush push = new ParsePush();
						push.setData(jObj);
						push.setQuery(query); // Set our Installation query
						push.sendInBackground(new SendCallback() {

							@Override
							public void done(ParseException e) {
								if (e == null) {
									Log.e("PushReceiver", "SEnd: ");
								} else {
									e.printStackTrace();
								}
							}
						});
					} catch (NumberFormatException nfe) {
						nfe.printStackTrace();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					} else {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Modal alert with only an OK button; a null or blank message shows nothing. Its OK also ends
	 * the pull-to-refresh animation, which is how a refresh started without a network connection
	 * is closed.
	 */
	public final void showMessageSingleDialog(final Context contex,
													 String title, String message) {
		if (message == null || message.trim().length() <= 0) {
			return;
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(contex);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.dismiss();
						mPullRefreshListView.onRefreshComplete();
					}
				});
		builder.show();
	}

	/**
	 * Saves edits to the logged-in user's record. doInBackground only starts the Parse queries and
	 * returns at once, so onPostExecute closes the progress dialog without waiting, and the save
	 * callback dismisses it again; on success that callback reloads the all list and calls
	 * sendPush. A changed username is first checked against existing records.
	 */
	private class setUpdateProfile extends AsyncTask<String, Void, String> {
		ProgressDialog dialog;
		String userid, username, comment, age, ismale;
		ArrayList<kuser> listUserRes;
		ParseFile image = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("Loading...");
			dialog.show();
			listUserRes = new ArrayList<kuser>();
		}

		@Override
		protected String doInBackground(String... param) {
			userid = param[0];
			username = param[1];
			comment = param[2];
			age = param[3];
			ismale = param[4];

			// Unchanged username: no uniqueness check is needed, so the record is fetched by
			// object id and updated directly.
			if (username.equals(
					Global.getUsername(getActivity()))) {
				ParseQuery<ParseObject> queryP = ParseQuery.getQuery("KUsers");
				queryP.whereEqualTo("objectId", Global.getUserId(getActivity()));
				queryP.findInBackground(new FindCallback<ParseObject>() {
					public void done(List<ParseObject> results, ParseException e) {
						if (e == null) {
							for (ParseObject profile : results) {
								profile.put("username", username);
								profile.put("comment", comment);
								profile.put("age", Integer.valueOf(age));
								profile.put("currentlocation", parseGeo);
								profile.put("country", CountryName);
								profile.put("code", CountryCode);
								String date = Global.getDate(System.currentTimeMillis());
								String format = "yyyy-MM-dd HH:mm:ss";
								SimpleDateFormat formater = new SimpleDateFormat(format);
								try {
									Date parsedDate = formater.parse(date);
									profile.put("last_time_connected_new", parsedDate);
								} catch (Exception e1) {}
								boolean checkmale;
								// ismale arrives as "true" or "false" and is rewritten to "1" or
								// "0", the form is_male and sendPush expect; the boolean copy goes
								// to the local login info.
								if (ismale.equalsIgnoreCase("true")) {
									ismale = "1";
									checkmale = true;
								} else {
									ismale = "0";
									checkmale = false;
								}
								profile.put("is_male", Integer.valueOf(ismale));

								// The picture's upload is started here and the file is attached as
								// profile_url before the profile save below.
								if (imageProfile != null) {
									image = new ParseFile("avtar.png",
											imageProfile);

									image.saveInBackground();
								}
								if (image != null) {
									profile.put("profile_url", image);

								}
								// Local login info is updated before the result of the server save
								// is known.
								Global.setLoginInfo(getActivity(), true,
										profile.getObjectId(), username,
										comment, age, checkmale);
								profile.saveInBackground(new SaveCallback() {

									@Override
									public void done(ParseException e) {
										dialog.dismiss();
										if (e == null) {
											KActivity.selection = "all";
											mPullRefreshListView.setRefreshing();
											sendPush(username, ismale, age, parseGeo);
										}
									}
								});

							}
						} else {
							dialog.dismiss();
						}
					}
				});

			} else {
				// Changed username: any existing record with that name stops the update with a
				// toast; only an empty result goes on to update the user's record by object id.
				ParseQuery<ParseObject> queryP = ParseQuery.getQuery("KUsers");
				queryP.whereEqualTo("username", username);
				queryP.findInBackground(new FindCallback<ParseObject>() {
					public void done(List<ParseObject> results, ParseException e) {
						if (e == null) {
							if (results.size() > 0) {
								dialog.dismiss();
								Toast.makeText(getActivity(),
										"User already available", Toast.LENGTH_LONG)
										.show();
							} else {
								ParseQuery<ParseObject> queryP = ParseQuery
										.getQuery("KUsers");
								queryP.whereEqualTo("objectId", Global.getUserId(getActivity()));
								queryP.findInBackground(new FindCallback<ParseObject>() {
									public void done(List<ParseObject> results,
													 ParseException e) {
										if (e == null) {
											for (ParseObject profile : results) {
												profile.put("currentlocation",
														parseGeo);
												profile.put("username", username);
												profile.put("comment", comment);
												profile.put("age",
														Integer.valueOf(age));
												profile.put("country",
														CountryName);
												profile.put("code", CountryCode);
												String date = Global.getDate(System.currentTimeMillis());
												String format = "yyyy-MM-dd HH:mm:ss";
												SimpleDateFormat formater = new SimpleDateFormat(format);
												try {
													Date parsedDate = formater.parse(date);
													profile.put("last_time_connected_new", parsedDate);
												} catch (Exception e1) {}
												boolean checkmale;
												if (ismale.equalsIgnoreCase("true")) {
													ismale = "1";
													checkmale = true;
												} else {
													ismale = "0";
													checkmale = false;
												}
												profile.put("is_male",
														Integer.valueOf(ismale));

												if (imageProfile != null) {
													image = new ParseFile(
															"avtar.png",
															imageProfile);

													image.saveInBackground();
												}
												if (image != null) {
													profile.put("profile_url",
															image);

												}
												Global.setLoginInfo(
														getActivity(),
														true,
														profile.getObjectId(),
														username, comment, age,
														checkmale);
												profile.saveInBackground(new SaveCallback() {

													@Override
													public void done(
															ParseException e) {
														dialog.dismiss();
														if (e == null) {
															KActivity.selection = "all";
															mPullRefreshListView
																	.setRefreshing();
															sendPush(username, ismale, age, parseGeo);
														}
													}
												});

											}
										} else {
											dialog.dismiss();
										}
									}
								});

							}
						}
					}
				});

			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
		}
	}

	/**
	 * Creates a new KUsers record once the username is known to be free. On a successful save it
	 * stores the country and login info, links the push installation to the new id, reloads the
	 * all list, sends the nearby push and opens formPreference. Unlike setUpdateProfile, the
	 * progress dialog is closed only by the callbacks.
	 */
	private class setAddProfile extends AsyncTask<String, Void, String> {
		ProgressDialog dialog;
		String username, comment, age, ismale;
		ArrayList<kuser> listUserRes;
		ParseFile image = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("Loading...");
			dialog.show();
			listUserRes = new ArrayList<kuser>();
		}

		@Override
		protected String doInBackground(String... param) {
			username = param[0];
			comment = param[1];
			age = param[2];
			ismale = param[3];
			final ParseGeoPoint currentLocation = new ParseGeoPoint(
					KActivity.latitude, KActivity.longitude);
			// A non-zero latitude marks that a location is known, which the Discover tap reads
			// through Global.getLocationPref to skip the settings check.
			if (KActivity.latitude != 0) {
				Global.saveLocationPref(getActivity(), true);
			}
			ParseQuery<ParseObject> queryP = ParseQuery.getQuery("KUsers");
			queryP.whereEqualTo("username", username);
			queryP.findInBackground(new FindCallback<ParseObject>() {
				public void done(List<ParseObject> results, ParseException e) {
					if (e == null) {
						if (results.size() > 0) {
							dialog.dismiss();
							Toast.makeText(getActivity(),
									"User already available", Toast.LENGTH_LONG)
									.show();
						} else {
							final ParseObject profile = new ParseObject("KUsers");
							profile.put("username", username);
							profile.put("comment", comment);
							profile.put("age", Integer.valueOf(age));

							// New records start with popularity 0 and the "0001-01-01 00:00:00"
							// purchase dates, which the list tasks read as not purchased.
							profile.put("popularity", 0);
							profile.put("all_list_purchased_date", "0001-01-01 00:00:00");
							profile.put("popular_purchased_date", "0001-01-01 00:00:00");
							profile.put("currentlocation", currentLocation);
							profile.put("country", CountryName);
							profile.put("code", CountryCode);
							String date = Global.getDate(System.currentTimeMillis());
							String format = "yyyy-MM-dd HH:mm:ss";
							SimpleDateFormat formater = new SimpleDateFormat(format);
							try {
								Date parsedDate = formater.parse(date);
								profile.put("last_time_connected_new", parsedDate);
							} catch (Exception e1) {}
									
							boolean checkmale;
							if (ismale.equalsIgnoreCase("true")) {
								ismale = "1";
								checkmale = true;
							} else {
								ismale = "0";
								checkmale = false;
							}
							profile.put("is_male", Integer.valueOf(ismale));
							if (imageProfile != null) {
								image = new ParseFile("avtar.png", imageProfile);

								image.saveInBackground();
							}
							if (image != null) {
								profile.put("profile_url", image);

							}
							final boolean isMale = checkmale;
							profile.saveInBackground(new SaveCallback() {

								@Override
								public void done(ParseException e) {
									dialog.dismiss();
									if (e == null) {
										Global.setCountryName(getActivity(),
												CountryName);
										Global.setCountryCode(getActivity(),
												CountryCode);
										ivProfile
												.setImageResource(R.drawable.minus);
										profile.getObjectId();
										// The installation's UserId is what sendPush's
										// installation query matches, so other users' pushes can
										// reach this device.
										ParseInstallation installation = ParseInstallation
												.getCurrentInstallation();
										installation.put("UserId",
												profile.getObjectId());
										installation.saveInBackground();
										Global.setLoginInfo(getActivity(), true,
												profile.getObjectId(),
												username, comment, age,
												isMale);
										KActivity.selection = "all";
										mPullRefreshListView.setRefreshing();
										if (Global.getIsLogin(getActivity())) {

											if (Global.getFeatureOnPopularPurchase(getActivity()))
											{
												tvInapp.setVisibility(View.GONE);
											}
											else
											{
												tvInapp.setVisibility(View.VISIBLE);
											}
										}
										// ismale was rewritten to "1" or "0" above; parseGeo holds
										// the location from the last onResume, while the record
										// got the coordinates read when this task started.
										sendPush(username, ismale, age, parseGeo);
										formPreference();
									} else {
										e.printStackTrace();
										Toast.makeText(getActivity(), "Error",
												Toast.LENGTH_LONG).show();
									}
								}
							});
						}
					} else {
						e.printStackTrace();
						dialog.dismiss();
						Toast.makeText(getActivity(), "Error", Toast.LENGTH_LONG).show();
					}
				}

			});
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Adapter for loaded lists. It reports one extra row, the footer with the purchase and
	 * load-more buttons; index 0 always uses the header layout, ad-flagged rows use one of two ad
	 * layouts, and all others are full user rows. Views are inflated fresh on every call, and
	 * getItem and getItemId return fixed values.
	 */
	public class KUserAdapter extends BaseAdapter {
		ArrayList<kuser> list = new ArrayList<kuser>();
		Context context;

		/**
		 * Keeps the caller's list itself, so later clear and addAll calls on listUser change what
		 * this adapter shows.
		 */
		public KUserAdapter(Context context, ArrayList<kuser> listdata) {
			this.context = context;
			list = listdata;
		}

		@Override
		public int getCount() {
			return list.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater layout_inf = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view;
			// Footer: buyers of the more-users product see the load-more button, others the
			// purchase button. The popular-highlight button hides for logged-in buyers; for
			// logged-out users it keeps its layout visibility.
			if (position >= list.size()) {
				view = layout_inf.inflate(R.layout.footerview, null);
				final Button btnGetMoreUsers = (Button) view
						.findViewById(R.id.btnGetMoreUsers);
				final Button btnGetMoreUsersload = (Button) view
						.findViewById(R.id.btnGetMoreUsersload);
				final Button btnGetPopularUsername = (Button) view
						.findViewById(R.id.btnGetPopularUsername);
				if (KActivity.selection.equalsIgnoreCase("popular")) {
					btnGetMoreUsersload.setText("See More Popular Users!");
				} else {
					btnGetMoreUsersload.setText("See More Users!");

				}
				if (Global.getMoreUsersPurchase(getActivity())) {
					btnGetMoreUsers.setVisibility(View.GONE);
					btnGetMoreUsersload.setVisibility(View.VISIBLE);
				} else {
					btnGetMoreUsersload.setVisibility(View.GONE);
					btnGetMoreUsers.setVisibility(View.VISIBLE);
				}
				
				if(Global.getIsLogin(getActivity())) {
					if (Global.getPopularUsernameHighlightPurchase(getActivity()) ) {
						btnGetPopularUsername.setVisibility(View.GONE);
					} else {
						btnGetPopularUsername.setVisibility(View.VISIBLE);
					}
				}
				// Launches the more-users purchase; once that flag is set, the next footer build
				// shows the load-more button instead.
				btnGetMoreUsers.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							setInAppPurchase_Get_More_Users();

					}
				});
				btnGetMoreUsersload
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
									// the next page starts right after the rows this list has loaded
									KActivity.offset += KActivity.selection.equalsIgnoreCase("popular") ? 50
											: KActivity.selection.toLowerCase(Locale.US).startsWith("discover") ? LoadData : 15;
									Log.i("offset : ",
											String.valueOf(KActivity.offset));
									mPullRefreshListView.setRefreshing();

							}
						});
				btnGetPopularUsername.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setInAppPurchase_Get_Popular_Username_Highlight();
					}
				});
			} else {

				Log.i("Ads position: " + position, list.get(position).isAds()
						+ "");
				// Index 0 uses the header layout whatever it holds, which is why the list tasks
				// add their first profile a second time further down.
				if (position == 0) {
					view = layout_inf.inflate(R.layout.first_row, null);

				}

				else if (list.get(position).isAds()) {
					// Ad rows up to index 4 use the first ad layout, later ones the second.
					if (position > 4) {

						view = layout_inf.inflate(R.layout.activity_ads_second,
								null);
						AdView mAdView = (AdView) view
								.findViewById(R.id.adView);
						AdRequest adRequest = new AdRequest.Builder().build();
						mAdView.loadAd(adRequest);

					} else {

						view = layout_inf.inflate(R.layout.activity_ads_first,
								null);
						AdView mAdView = (AdView) view
								.findViewById(R.id.adView);
						AdRequest adRequest = new AdRequest.Builder().build();
						mAdView.loadAd(adRequest);

					}
				} else {
					view = layout_inf.inflate(R.layout.row_list_new, null);

					TextView title = (TextView) view
							.findViewById(R.id.tvTitle);
					TextView tvComment = (TextView) view
							.findViewById(R.id.tvMessage);
					TextView tvGender = (TextView) view
							.findViewById(R.id.tvGender);
					TextView tvAge = (TextView) view.findViewById(R.id.tvAge);
					ImageView ivHeart = (ImageView) view
							.findViewById(R.id.ivHeart);
					ImageView ivProfile = (ImageView) view
							.findViewById(R.id.ivProfile);
					TextView tvAgo = (TextView) view
							.findViewById(R.id.tvTimeAgo);
					ImageView ivCountry = (ImageView) view
							.findViewById(R.id.ivCountry);
					ivCountry.setImageResource(list.get(position).getFlag());
					RelativeLayout relBackground = (RelativeLayout) view
							.findViewById(R.id.relBackground);
					title.setText(list.get(position).getUsername());
					tvComment.setText(list.get(position).getComment());
					if (list.get(position).getAge() == null && list.get(position).getAge().length() <= 0) {
						tvAge.setText("18");
					}else if (list.get(position).getAge().equals("00")) {
						tvAge.setText("18");
					} else {
						tvAge.setText(list.get(position).getAge());
					}
					Log.i("Age " + position, "AGe:  " + list.get(position).getAge());
					if (list.get(position).isMale()) {
						tvGender.setText("M");
						tvGender.setBackgroundResource(R.drawable.round_male);
					} else {
						tvGender.setText("F");
						tvGender.setBackgroundResource(R.drawable.round_female);
					}
					// Popular users get the heart; outside the popular list their row is also
					// tinted with a fixed color.
					if (list.get(position).isPopular()) {
						ivHeart.setVisibility(View.VISIBLE);
						if (!KActivity.selection.equalsIgnoreCase("popular"))
						{
							relBackground.setBackgroundColor(Color
									.parseColor("#F1C30F"));
						}
					} else {
						ivHeart.setVisibility(View.GONE);
					}

					if (list.get(position).getAge().length() != 0) {
						tvAge.setVisibility(View.VISIBLE);
					} else {
						tvAge.setVisibility(View.GONE);
					}

					if (list.get(position).getAvatar_url() != null
							&& list.get(position).getAvatar_url().length() != 0) {
						Picasso.with(context)
								.load(list.get(position).getAvatar_url())
								.placeholder(R.drawable.bothmenu)
								.into(ivProfile);
					}
					String timeLeft = list.get(position).getLeftTime();
					tvAgo.setText(timeLeft);
					// An all-list purchase date other than the two sentinel values paints the name
					// red.
					if (list.get(position).isAllpurchased()) {
						title.setTextColor(Color.RED);
					} else {
						title.setTextColor(Color.BLACK);
					}

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							openProfileForKikUsername(getActivity(), list.get(position).getUsername());
						}
					});
				}
			}
			return view;
		}

		/**
		 * Opens the profile link for the username in the external app if any activity resolves it,
		 * otherwise the app's store page.
		 */
		public void openProfileForKikUsername(Context context, String username) {
			openKikUrl(context, KIK_MESSENGER_API_PROFILE_URL + username);
		}

		private void openKikUrl(Context context, String url) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setData(Uri.parse(url));
			if (canLaunchIntent(context, intent)) {
				context.startActivity(intent);
			} else {
				showKikInPlayStore(context);
			}
		}

		/**
		 * queryIntentActivities with flag 0 lists any activity that matches this VIEW intent and
		 * its data.
		 */
		private boolean canLaunchIntent(Context context, Intent intent) {
			PackageManager manager = context.getPackageManager();
			List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
			return (infos.size() > 0);
		}

		/**
		 * The market link needs a store app; when none handles it, the web store page is opened
		 * instead.
		 */
		private void showKikInPlayStore(Context context) {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(KIK_MESSENGER_PLAY_STORE_URL)));
			} catch (ActivityNotFoundException e) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(KIK_MESSENGER_PLAY_STORE_WEB_URL)));
			}
		}

	}

	/**
	 * Adapter for the placeholder lists: exactly list.size() rows, index 0 the header, 1 and 2 the
	 * two ad layouts, and from 3 on plain user rows. A row click opens the external app by package
	 * with the username as an extra, or its store page when it is not installed.
	 */
	public class KUserAdapterAds extends BaseAdapter {
		ArrayList<kuser> list = new ArrayList<kuser>();
		Context context;

		public KUserAdapterAds(Context context, ArrayList<kuser> listdata) {
			this.context = context;
			list = listdata;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater layout_inf = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view;
			if (position == 0) {
				view = layout_inf.inflate(R.layout.first_row, null);

			}

			else if (position == 1) {
				view = layout_inf.inflate(R.layout.activity_ads_first, null);
				AdView mAdView = (AdView) view.findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
			} else if (position == 2) {
				view = layout_inf.inflate(R.layout.activity_ads_second, null);
				AdView mAdView = (AdView) view.findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
			} else {
				view = layout_inf.inflate(R.layout.row_list, null);

				TextView title = (TextView) view.findViewById(R.id.tvTitle);
				TextView tvComment = (TextView) view
						.findViewById(R.id.tvMessage);
				TextView tvGender = (TextView) view
						.findViewById(R.id.tvGender);
				TextView tvAge = (TextView) view.findViewById(R.id.tvAge);
				ImageView ivHeart = (ImageView) view.findViewById(R.id.ivHeart);
				ImageView ivProfile = (ImageView) view
						.findViewById(R.id.ivProfile);
				TextView tvAgo = (TextView) view.findViewById(R.id.tvTimeAgo);

				title.setText(list.get(position).getUsername());
				tvComment.setText(list.get(position).getComment());
				if (list.get(position).getAge() == null && list.get(position).getAge().length() <= 0) {
					tvAge.setText("18");
				}else if (list.get(position).getAge().equals("0")) {
					tvAge.setText("18");
				} else {
					tvAge.setText(list.get(position).getAge());
				}
				Log.i("Age " + position, "AGe:  " + list.get(position).getAge());
				if (list.get(position).isMale()) {
					tvGender.setText("M");
					tvGender.setBackgroundResource(R.drawable.round_male);
				} else {
					tvGender.setText("F");
					tvGender.setBackgroundResource(R.drawable.round_female);
				}
				if (list.get(position).isPopular()) {
					ivHeart.setVisibility(View.VISIBLE);
				} else {
					ivHeart.setVisibility(View.GONE);
				}

				if (list.get(position).getAge().length() != 0) {
					tvAge.setVisibility(View.VISIBLE);
				} else {
					tvAge.setVisibility(View.GONE);
				}

				if (list.get(position).getAvatar_url() != null
						&& list.get(position).getAvatar_url().length() != 0) {
					Picasso.with(context)
							.load(list.get(position).getAvatar_url())
							.placeholder(R.drawable.bothmenu).into(ivProfile);
				}
				list.get(position).getLast_time_connected();
				tvAgo.setText(list.get(position).getLeftTime());
				if (list.get(position).isAllpurchased()) {
					title.setTextColor(Color.RED);
				} else {
					title.setTextColor(Color.BLACK);
				}

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String packageName = "kik.android";
						Intent intent = getActivity()
								.getPackageManager()
								.getLaunchIntentForPackage(packageName);
						if (intent != null) {
							intent.putExtra("username", list.get(position).getUsername());
							startActivity(intent);
						} else {
							startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id="+packageName)));
						}
					}
				});
			}
			return view;
		}

	}
	/**
	 * Loads the all list: 15 KUsers records newest first, skipping KActivity.offset. Each record
	 * becomes a kuser, the page is interleaved with sample and ad rows, and onPostExecute installs
	 * it on the list and starts the counts.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {

		ArrayList<kuser> listUserRes;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			listUserRes = new ArrayList<kuser>();
		}

		@Override
		protected String doInBackground(Void... param) {
			try {
				ParseQuery<ParseObject> queryFire = new ParseQuery<ParseObject>(
						"KUsers");
				queryFire.addDescendingOrder("createdAt");
				queryFire.setLimit(15);
				queryFire.setSkip(KActivity.offset);
				// find() blocks, which is why it runs in doInBackground; a failure throws into the
				// catch and keeps only the rows built so far.
				List<ParseObject> profiles = queryFire.find();

				if (profiles != null) {
					for (int i = 0; i < profiles.size(); i++) {
						ParseObject profile = profiles.get(i);
						kuser user = new kuser();
						user.setId(profile.get("id") + "");
						user.setUsername((String) profile.get("username"));
						user.setComment((String) profile.get("comment"));
						user.setCountry(profile.getString("country"));
						user.setCode(profile.getString("code"));
						// The code names a flag drawable: a missing code falls back to
						// R.drawable.us, and an unknown one gets resource id 0.
						if (profile.getString("code") != null && profile.getString("code").length() > 0) {
							String code = profile.getString("code").trim();

							int drawableResourceId = getResources().getIdentifier(
									code.toLowerCase(), "drawable", getActivity().getPackageName());
							user.setFlag(drawableResourceId);
						}
						else {
							user.setFlag(R.drawable.us);
						}
						// profile_url is the uploaded picture; its URL is loaded by the row, and
						// an empty string makes the row skip loading.
						ParseFile img_new = (ParseFile) profile.get("profile_url");
						if (img_new != null) {
							user.setAvatar_url(img_new.getUrl());
						}
						else {
							user.setAvatar_url("");
						}
						user.setAll_list_purchased_date((String)profile.get("all_list_purchased_date"));
						try {
							String AllPurchase = profile.getString("all_list_purchased_date");
							// Either sentinel date means no purchase; a missing field makes
							// getString return null and equals throw, which the catch maps to not
							// purchased.
							if (AllPurchase.equals("0001-01-01 00:00:00") || AllPurchase.equals("0000-00-00 00:00:00"))
							{
								user.setAllpurchased(false);
							}
							else
							{
								user.setAllpurchased(true);
							}
						}
						catch (Exception e)
						{
							user.setAllpurchased(false);
						}
						// last_time_connected_new is a Date, and concatenating it uses
						// Date.toString, the text GetTimeAgo parses. Records without it fall back
						// to last_time_connected converted by Global.timezoneConvert.
						if (profile.get("last_time_connected_new") != null && profile.get("last_time_connected_new").toString().length() > 0) {
							String last_time = profile.get("last_time_connected_new")+"";
							user.setLast_time_connected(last_time);
						} else {
							String convert = Global.timezoneConvert(profile.getString("last_time_connected"));
							user.setLast_time_connected(convert);
						}
						String age = "";
						// A one-digit age is zero-padded: 7 becomes "07" and 0 becomes "00".
						if (profile.get("age") == null) {
							user.setAge("");
						}
						else {
							age = profile.getInt("age") + "";
						}

						if (age.length() == 1) {
							user.setAge("0" + profile.get("age"));
						}
						else {
							user.setAge(profile.get("age") + "");
						}
						user.setAds(false);
						// is_male 1 means male; any other value, including a missing field read as
						// 0, means female.
						int gender = profile.getInt("is_male");
						if (gender == 1) {
							user.setMale(true);
						} else {
							user.setMale(false);
						}
						if (profile.getInt("popularity") != 0) {
							user.setPopular(true);
						} else {
							user.setPopular(false);
						}
						// At offset 0 the first profile is added here and again at the end of this
						// pass, since index 0 is drawn as the header; two sample rows go at 1 and
						// 2. nextInt(6) and nextInt(11) give 0 to 5 and 0 to 10, so the female and
						// male sample lists need at least 6 and 11 entries.
						if (i == 0) {
							listUserRes.add(user);
							if (KActivity.offset == 0) {
								Random r = new Random();
								int no1 = r.nextInt(6 - 0) + 0;
								listUserRes.add(1, GetPopulardata.listUserFemale.get(no1));
								int no2 = r.nextInt(11 - 0) + 0;
								listUserRes.add(2, GetPopulardata.listUserMale.get(no2));
							}
						}
						// An ad placeholder goes in just before the sixth profile.
						if (i == 5) {
							kuser user1 = new kuser();
							user1.setUsername("Test user... " + i);
							user1.setAge("00");
							user1.setAds(true);
							listUserRes.add(user1);
						}
						// An empty label, from a parse failure, a future time, a gap under a
						// second or a gap of a day or more, becomes a random 12 to 24 hours:
						// nextInt(13) gives 0 to 12, plus 12.
						String timeLeft = GetTimeAgo(user.getLast_time_connected());
						if (timeLeft == null || timeLeft.trim().length() == 0) {
							int min = 12;
							Random r = new Random();
							int no = r.nextInt(13 - 0) + min;
							timeLeft = no + " hours ago";
						}
						user.setLeftTime(timeLeft);
						listUserRes.add(user);

					}
					// One more ad goes in at index 2. Example at offset 0 with 15 profiles:
					// profile 1 (drawn as header), a female sample, this ad, a male sample,
					// profile 1 again, profiles 2 to 5, the earlier ad, then profiles 6 to 15, 20
					// rows in all.
					if (listUserRes.size()>0) {
						
					kuser user1 = new kuser();
					user1.setUsername("Test user... ");
					user1.setAge("00");
					user1.setAds(true);
					listUserRes.add(2, user1);
					}
					else
					{
						// An empty page gets two male samples, one female sample and two ads, the
						// first at index 2: five rows, the first drawn as the header.
						Random r = new Random();
						int no1 = r.nextInt(11 - 0) + 0;
						listUserRes.add(GetPopulardata.listUserMale.get(no1));
						int no2 = r.nextInt(11 - 0) + 0;
						listUserRes.add(GetPopulardata.listUserMale.get(no2));
						int no3 = r.nextInt(6 - 0) + 0;
						listUserRes.add(GetPopulardata.listUserFemale.get(no3));
						kuser user1 = new kuser();
						user1.setUsername("Test user... ");
						user1.setAge("00");
						user1.setAds(true);
						listUserRes.add(2, user1);
						listUserRes.add(user1);
					}
					}
				}
			 catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A non-empty page replaces the list at offset 0 and is appended otherwise, and the
			// view scrolls to the page start. If listUserRes is empty, for example after an
			// exception before any row, three ad placeholders are shown through KUserAdapterAds
			// instead.
			if (listUserRes.size() != 0) {
				if (KActivity.offset == 0) {
					listUser.clear();
				}
				listUser.addAll(listUserRes);
				Log.i("listUserRes", "" + listUserRes.size());
				Log.i("listUser", "" + listUser.size());
				KUserAdapter adpKUser = new KUserAdapter(getActivity(), listUser);
				actualListView.setAdapter(adpKUser);
				actualListView.post(new Runnable() {
					@Override
					public void run() {
						actualListView.setSelection(KActivity.offset);
					}
				});
			}
			else {
				kuser user1 = new kuser();
				user1.setUsername("Test user ");
				user1.setAge("00");
				user1.setAds(true);
				listUserRes.add(user1);
				listUserRes.add(user1);
				listUserRes.add(user1);

				if (listUserRes.size() != 0) {
					if (KActivity.offset == 0) {
						listUser.clear();
					}
					listUser.addAll(listUserRes);
				}
				KUserAdapterAds adpKUser = new KUserAdapterAds(getActivity(), listUser);
				actualListView.setAdapter(adpKUser);
				actualListView.post(new Runnable() {
					@Override
					public void run() {
						actualListView.setSelection(KActivity.offset);
					}
				});
			}
			// Ends the refresh animation and chains the male and female counts.
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
			new GetMaleCount().execute();
		}
	}

	/**
	 * Loads the discover list: up to LoadData profiles newest first within distance miles of
	 * parseGeo, inside the Discover age range, excluding the user's own record and optionally
	 * limited to one gender, then shapes the page like GetDataTask.
	 */
	private class GetDiscover extends AsyncTask<String, Void, String> {

		ArrayList<kuser> listUserRes;
		int male;
		
		/**
		 * male encodes the gender filter: -1 both (no is_male filter), -2 neither (no query, so
		 * only samples are shown), 1 men, 0 women.
		 */
		public GetDiscover(boolean isDiscoverMen, boolean isDiscoverWomen) {
			if (isDiscoverMen && isDiscoverWomen) {
				male = -1;
				
			}
			else if (!isDiscoverMen && !isDiscoverWomen) {
				male =  -2;
			}
			else if (isDiscoverMen) {
				male = 1;
			}
			else if (isDiscoverWomen) {
				male = 0;
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			listUserRes = new ArrayList<kuser>();
		}

		@Override
		protected String doInBackground(String... param) {
			try {
				if (male != -2) {
					ParseQuery<ParseObject> queryFire = new ParseQuery<ParseObject>("KUsers");
					queryFire.addDescendingOrder("createdAt");
					queryFire.whereGreaterThanOrEqualTo("age", minAge);
					queryFire.whereLessThanOrEqualTo("age", maxAge);
					if (male != -1) {
						queryFire.whereEqualTo("is_male", male);
					}
					queryFire.setLimit(LoadData);
						queryFire.setSkip(KActivity.offset);
					queryFire.whereNotEqualTo("objectId",Global.getUserId(getActivity()));
					// whereWithinMiles takes parseGeo, set in onResume; whereExists keeps records
					// without a location out of the results.
					queryFire.whereWithinMiles("currentlocation", parseGeo, distance);
					queryFire.whereExists("currentlocation");
					List<ParseObject> profiles = queryFire.find();
					if (profiles != null) {
						for (int i = 0; i < profiles.size(); i++) {
							ParseObject profile = profiles.get(i);
							ParseGeoPoint geopoint = profile.getParseGeoPoint("currentlocation");
							kuser user = new kuser();
							user.setId(profile.get("id") + "");
							user.setUsername((String) profile.get("username"));
							user.setComment((String) profile.get("comment"));
							user.setCountry(profile.getString("country"));
							user.setCode(profile.getString("code"));
							if (profile.getString("code") != null && profile.getString("code").length() > 0) {
								String code = profile.getString("code").trim();

								int drawableResourceId = getResources().getIdentifier(
										code.toLowerCase(), "drawable", getActivity().getPackageName());
								user.setFlag(drawableResourceId);
							}
							else {
								user.setFlag(R.drawable.us);
							}
							ParseFile img_new = (ParseFile) profile
									.get("profile_url");
							if (img_new != null) {
								user.setAvatar_url(img_new.getUrl());
							}
							else {
								user.setAvatar_url("");
							}
							user.setAll_list_purchased_date((String)profile.get("all_list_purchased_date"));
							try {
								String AllPurchase = profile.getString("all_list_purchased_date");
								if (AllPurchase.equals("0001-01-01 00:00:00") || AllPurchase.equals("0000-00-00 00:00:00"))
								{
									user.setAllpurchased(false);
								}
								else
								{
									user.setAllpurchased(true);
								}
							}
							catch (Exception e)
							{
								user.setAllpurchased(false);
							}
							if (profile.get("last_time_connected_new") != null && profile.get("last_time_connected_new").toString().length() > 0) {
								String last_time = profile.get("last_time_connected_new")+"";
								user.setLast_time_connected(last_time);
							} else {
								String convert = Global.timezoneConvert(profile.getString("last_time_connected"));
								user.setLast_time_connected(convert);
							}
							String age = "";
							if (profile.get("age") == null) {
								user.setAge("");
							}
							else {
								age = profile.getInt("age") + "";
							}

							if (age.length() == 1) {
								user.setAge("0" + profile.get("age"));
							}
							else {
								user.setAge(profile.get("age") + "");
							}
							user.setAds(false);
							int gender = profile.getInt("is_male");
							if (gender == 1) {
								user.setMale(true);
							} else {
								user.setMale(false);
							}
							if (profile.getInt("popularity") != 0) {
								user.setPopular(true);
							} else {
								user.setPopular(false);
							}
							if (i == 0) {
								listUserRes.add(user);
								if (KActivity.offset == 0) {
									Random r = new Random();
									int no1 = r.nextInt(6 - 0) + 0;
									listUserRes.add(1, GetPopulardata.listUserFemale.get(no1));
									// Here both sample picks use nextInt(6), so the male sample
									// list needs only six entries.
									int no2 = r.nextInt(6 - 0) + 0;
									listUserRes.add(2, GetPopulardata.listUserMale.get(no2));
								}
							}
							// Discover pages put their extra ad just before the eleventh profile.
							if (i == 10) {
								kuser user1 = new kuser();
								user1.setUsername("Test user " + i);
								user1.setAge("00");
								user1.setAds(true);
								listUserRes.add(user1);
							}
							String timeLeft = GetTimeAgo(user.getLast_time_connected());
							if (timeLeft == null || timeLeft.trim().length() == 0) {
								int min = 12;
								Random r = new Random();
								int no = r.nextInt(13 - 0) + min;
								timeLeft = no + " hours ago";
							}
							user.setLeftTime(timeLeft);
							// Profiles whose stored latitude is 0 are left out of the rows; the
							// header copy of the first profile was already added above regardless.
							if (geopoint.getLatitude() != 0) {
								listUserRes.add(user);
							}
	
						}
					}
				}
				// With nothing fetched, including the -2 case, the page is male sample 0, a random
				// male and a random female sample, and two ads: five rows.
				if (listUserRes.size()>0) {

					kuser user1 = new kuser();
					user1.setUsername("Test user... ");
					user1.setAge("00");
					user1.setAds(true);
					listUserRes.add(2, user1);
				}
				else
				{
					Random r = new Random();
					listUserRes.add(GetPopulardata.listUserMale.get(0));
					int no2 = r.nextInt(6 - 0) + 0;
					listUserRes.add(GetPopulardata.listUserMale.get(no2));
					int no3 = r.nextInt(6 - 0) + 0;
					listUserRes.add(GetPopulardata.listUserFemale.get(no3));
					kuser user1 = new kuser();
					user1.setUsername("Test user... ");
					user1.setAge("00");
					user1.setAds(true);
					listUserRes.add(2, user1);
					listUserRes.add(user1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (listUserRes.size() != 0) {
				if (KActivity.offset == 0) {
					listUser.clear();
				}
				listUser.addAll(listUserRes);
				Log.i("listUserRes", "" + listUserRes.size());
				Log.i("listUser", "" + listUser.size());
				KUserAdapter adpKUser = new KUserAdapter(getActivity(), listUser);
				actualListView.setAdapter(adpKUser);
				actualListView.post(new Runnable() {
					@Override
					public void run() {
						actualListView.setSelection(KActivity.offset);
					}
				});

			} else {
				kuser user1 = new kuser();
				user1.setUsername("Test user ");
				user1.setAge("00");
				user1.setAds(true);
				listUserRes.add(user1);
				listUserRes.add(user1);
				listUserRes.add(user1);

				if (listUserRes.size() != 0) {
					if (KActivity.offset == 0) {
						listUser.clear();
					}
					listUser.addAll(listUserRes);
				}
				KUserAdapterAds adpKUser = new KUserAdapterAds(getActivity(),
						listUser);
				actualListView.setAdapter(adpKUser);
				actualListView.post(new Runnable() {
					@Override
					public void run() {
						actualListView.setSelection(KActivity.offset);
					}
				});
			}
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
			new GetMaleCount().execute();
		}
	}

	
	/**
	 * Single-gender discover list for the buttons on the distance panel. The constructor takes the
	 * gender, true for male, and whether to query at all; when load is false, profiles stays null
	 * and the page is built from fixed samples of that gender.
	 */
	private class GetDiscoverMaleFamale extends AsyncTask<String, Void, String> {

		ArrayList<kuser> listUserRes;
		List<ParseObject> profiles;
		boolean boolMale, boolLoad;
		int male;
		
		public GetDiscoverMaleFamale(boolean b, boolean load) {
			boolMale = b;
			boolLoad = load;
			if (boolMale) {
				male = 1;	
			}
			else {
				male = 0;
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			listUserRes = new ArrayList<kuser>();
		}

		@Override
		protected String doInBackground(String... param) {
			try {
			// Same filters as GetDiscover but with is_male always fixed by the constructor.
			if (boolLoad) {
					ParseQuery<ParseObject> queryFire = new ParseQuery<ParseObject>("KUsers");
					queryFire.addDescendingOrder("createdAt");
					queryFire.whereEqualTo("is_male", male);
					queryFire.whereGreaterThanOrEqualTo("age", minAge);
					queryFire.whereLessThanOrEqualTo("age", maxAge);
					queryFire.setLimit(LoadData);
					queryFire.setSkip(KActivity.offset);
					queryFire.whereWithinMiles("currentlocation", parseGeo, distance);
					queryFire.whereExists("currentlocation");
					queryFire.whereNotEqualTo("objectId",Global.getUserId(getActivity()));
					profiles = queryFire.find();
				}
					
			if (profiles != null) {
					for (int i = 0; i < profiles.size(); i++) {
						ParseObject profile = profiles.get(i);
						kuser user = new kuser();
						user.setId(profile.get("id") + "");
						user.setUsername((String) profile.get("username"));
						user.setComment((String) profile.get("comment"));
						user.setCountry(profile.getString("country"));
						user.setCode(profile.getString("code"));
						if (profile.getString("code") != null && profile.getString("code").length() > 0) {
							String code = profile.getString("code").trim();
							int drawableResourceId = getResources().getIdentifier(
									code.toLowerCase(), "drawable", getActivity().getPackageName());
							user.setFlag(drawableResourceId);
						}
						else {
							user.setFlag(R.drawable.us);
						}
						ParseFile img_new = (ParseFile) profile
								.get("profile_url");
						if (img_new != null) {
							user.setAvatar_url(img_new.getUrl());
						}
						else {
							user.setAvatar_url("");
						}
						user.setAll_list_purchased_date((String)profile.get("all_list_purchased_date"));
						try {
							String AllPurchase = profile.getString("all_list_purchased_date");
							if (AllPurchase.equals("0001-01-01 00:00:00") || AllPurchase.equals("0000-00-00 00:00:00"))
							{
								user.setAllpurchased(false);
							}
							else
							{
								user.setAllpurchased(true);
							}
						}
						catch (Exception e)
						{
							user.setAllpurchased(false);
						}
						if (profile.get("last_time_connected_new") != null && profile.get("last_time_connected_new").toString().length() > 0) {
							String last_time = profile.get("last_time_connected_new")+"";
							user.setLast_time_connected(last_time);
						} else {
							String convert = Global.timezoneConvert(profile.getString("last_time_connected"));
							user.setLast_time_connected(convert);
						}
						String age = "";
						if (profile.get("age") == null) {
							user.setAge("");
						}
						else {
							age = profile.getInt("age") + "";
						}

						if (age.length() == 1) {
							user.setAge("0" + profile.get("age"));
						}
						else {
							user.setAge(profile.get("age") + "");
						}
						user.setAds(false);
						int gender = profile.getInt("is_male");
						if (gender == 1) {
							user.setMale(true);
						} else {
							user.setMale(false);
						}
						if (profile.getInt("popularity") != 0) {
							user.setPopular(true);
						} else {
							user.setPopular(false);
						}
						if (i == 0) {
							listUserRes.add(user);
							if (KActivity.offset == 0) {
								if (boolMale) {
									// Fixed samples, entries 0 and 1 of the matching gender's
									// list, rather than random picks.
									listUserRes.add(1, GetPopulardata.listUserMale.get(0));
									listUserRes.add(2, GetPopulardata.listUserMale.get(1));
								}
								else {
									listUserRes.add(1, GetPopulardata.listUserFemale.get(0));
									listUserRes.add(2, GetPopulardata.listUserFemale.get(1));
								}
							}
						}
						if (i == 10) {
							kuser user1 = new kuser();
							user1.setUsername("Test user " + i);
							user1.setAge("00");
							user1.setAds(true);
							listUserRes.add(user1);
						}
						String timeLeft = GetTimeAgo(user.getLast_time_connected());
						if (timeLeft == null || timeLeft.trim().length() == 0) {
							int min = 12;
							Random r = new Random();
							int no = r.nextInt(13 - 0) + min;
							timeLeft = no + " hours ago";
						}
						user.setLeftTime(timeLeft);
						if (profile.getParseGeoPoint("currentlocation").getLatitude() != 0) {
							listUserRes.add(user);
				}
					}
				}
				if (listUserRes.size()>0) {
				
				kuser user1 = new kuser();
				user1.setUsername("Test user... ");
				user1.setAge("00");
				user1.setAds(true);
				listUserRes.add(2, user1);
				}
				else
				{
					
					// Fallback page: male sample 0 first, which the header row covers, then two
					// samples of the chosen gender and two ads.
					listUserRes.add(GetPopulardata.listUserMale.get(0));
					if (boolMale) {
						listUserRes.add(GetPopulardata.listUserMale.get(0));
						listUserRes.add(GetPopulardata.listUserMale.get(1));
					}
					else {
						listUserRes.add(GetPopulardata.listUserFemale.get(0));
						listUserRes.add(GetPopulardata.listUserFemale.get(1));
					}
					kuser user1 = new kuser();
					user1.setUsername("Test user... ");
					user1.setAge("00");
					user1.setAds(true);
					listUserRes.add(2, user1);
					listUserRes.add(user1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (listUserRes.size() != 0) {
				if (KActivity.offset == 0) {
					listUser.clear();
				}
				listUser.addAll(listUserRes);
				Log.i("listUserRes", "" + listUserRes.size());
				Log.i("listUser", "" + listUser.size());
				KUserAdapter adpKUser = new KUserAdapter(getActivity(), listUser);
				actualListView.setAdapter(adpKUser);
				actualListView.post(new Runnable() {
					@Override
					public void run() {
						actualListView.setSelection(KActivity.offset);
					}
				});
			} else {
				kuser user1 = new kuser();
				user1.setUsername("Test user ");
				user1.setAge("00");
				user1.setAds(true);
				listUserRes.add(user1);
				listUserRes.add(user1);
				listUserRes.add(user1);

				if (listUserRes.size() != 0) {
					if (KActivity.offset == 0) {
						listUser.clear();
					}
					listUser.addAll(listUserRes);
				}
				KUserAdapterAds adpKUser = new KUserAdapterAds(getActivity(),
						listUser);
				actualListView.setAdapter(adpKUser);
				actualListView.post(new Runnable() {
					@Override
					public void run() {
						actualListView.setSelection(KActivity.offset);
					}
				});
			}
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
			new GetMaleCount().execute();
			
		}
	}

	/**
	 * Loads popular profiles, those with popularity other than 0, 50 per page newest first. It
	 * adds no sample rows and has no empty-page fallback, so an empty result shows the
	 * three-placeholder ad list.
	 */
	private class GetPopular extends AsyncTask<String, Void, String> {

		ArrayList<kuser> listUserRes;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			listUserRes = new ArrayList<kuser>();
		}

		@Override
		protected String doInBackground(String... param) {
			try {
				ParseQuery<ParseObject> queryFire = new ParseQuery<ParseObject>(
						"KUsers");
				queryFire.addDescendingOrder("createdAt");
				queryFire.whereNotEqualTo("popularity", 0);
				queryFire.setLimit(50);
				queryFire.setSkip(KActivity.offset);
				List<ParseObject> profiles = queryFire.find();

				if (profiles != null) {
					for (int i = 0; i < profiles.size(); i++) {
						ParseObject profile = profiles.get(i);
						kuser user = new kuser();
						user.setId(profile.get("id") + "");
						user.setUsername((String) profile.get("username"));
						user.setComment((String) profile.get("comment"));
						user.setCountry(profile.getString("country"));
						user.setCode(profile.getString("code"));
						if (profile.getString("code") != null && profile.getString("code").length() > 0) {
							String code = profile.getString("code").trim();

							int drawableResourceId = getResources().getIdentifier(
									code.toLowerCase(), "drawable", getActivity().getPackageName());
							user.setFlag(drawableResourceId);
						}
						else {
							user.setFlag(R.drawable.us);
						}
						ParseFile img_new = (ParseFile) profile
								.get("profile_url");
						if (img_new != null) {
							user.setAvatar_url(img_new.getUrl());
						}
						else {
							user.setAvatar_url("");
						}
						user.setAll_list_purchased_date((String)profile.get("all_list_purchased_date"));
						try {
							String AllPurchase = profile.getString("all_list_purchased_date");
							if (AllPurchase.equals("0001-01-01 00:00:00") || AllPurchase.equals("0000-00-00 00:00:00"))
							{
								user.setAllpurchased(false);
							}
							else
							{
								user.setAllpurchased(true);
							}
						}
						catch (Exception e)
						{
							user.setAllpurchased(false);
						}
						if (profile.get("last_time_connected_new") != null && profile.get("last_time_connected_new").toString().length() > 0) {
							String last_time = profile.get("last_time_connected_new")+"";
							user.setLast_time_connected(last_time);
						} else {
							String convert = Global.timezoneConvert(profile.getString("last_time_connected"));
							user.setLast_time_connected(convert);
						}
						String age = "";
						if (profile.get("age") == null) {
							user.setAge("");
						}
						else {
							age = profile.getInt("age") + "";
						}

						if (age.length() == 1) {
							user.setAge("0" + profile.get("age"));
						}
						else {
							user.setAge(profile.get("age") + "");
						}
						user.setAds(false);
						int gender = profile.getInt("is_male");
						if (gender == 1) {
							user.setMale(true);
						} else {
							user.setMale(false);
						}
						if (profile.getInt("popularity") != 0) {
							user.setPopular(true);
						} else {
							user.setPopular(false);
						}
						// The first profile still goes in twice because index 0 is drawn as the
						// header row.
						if (i == 0) {
							listUserRes.add(user);
						
						}
						if (i == 5) {
							kuser user1 = new kuser();
							user1.setUsername("Test user " + i);
							user1.setAge("00");
							user1.setAds(true);
							listUserRes.add(user1);
						}
						String timeLeft = GetTimeAgo(user.getLast_time_connected());
						if (timeLeft == null || timeLeft.trim().length() == 0) {
							int min = 12;
							Random r = new Random();
							int no = r.nextInt(13 - 0) + min;
							timeLeft = no + " hours ago";
						}
						user.setLeftTime(timeLeft);
						listUserRes.add(user);

					}
					// add(2, ...) needs at least two rows; a single profile already gives two
					// copies, so index 2 is the end and the insert still succeeds.
					if (listUserRes.size()>0) {
						
						kuser user1 = new kuser();
						user1.setUsername("Test user... ");
						user1.setAge("00");
						user1.setAds(true);
						listUserRes.add(2, user1);
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
				

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (listUserRes.size() != 0) {
				if (KActivity.offset == 0) {
					listUser.clear();
				}
				listUser.addAll(listUserRes);
				Log.i("listUserRes", "" + listUserRes.size());
				Log.i("listUser", "" + listUser.size());
				KUserAdapter adpKUser = new KUserAdapter(getActivity(), listUser);
				actualListView.setAdapter(adpKUser);
				actualListView.post(new Runnable() {
					@Override
					public void run() {
						actualListView.setSelection(KActivity.offset);
					}
				});
			} else {
				kuser user1 = new kuser();
				user1.setUsername("Test user ");
				user1.setAge("00");
				user1.setAds(true);
				listUserRes.add(user1);
				listUserRes.add(user1);
				listUserRes.add(user1);

				if (listUserRes.size() != 0) {
					if (KActivity.offset == 0) {
						listUser.clear();
					}
					listUser.addAll(listUserRes);
				}
				KUserAdapterAds adpKUser = new KUserAdapterAds(getActivity(),
						listUser);
				actualListView.setAdapter(adpKUser);
				actualListView.post(new Runnable() {
					@Override
					public void run() {
						actualListView.setSelection(KActivity.offset);
					}
				});
			}
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
			new GetMaleCount().execute();
		}
	}

	/**
	 * Male-only list, is_male 1, 15 per page, with the same mapping and interleaving as
	 * GetDataTask and two random male samples at indices 1 and 2 on the first page.
	 */
	private class GetMail extends AsyncTask<String, Void, String> {

		ArrayList<kuser> listUserRes;
		String gender;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			listUserRes = new ArrayList<kuser>();
		}

		@Override
		protected String doInBackground(String... param) {
			try {

				ParseQuery<ParseObject> queryFire = new ParseQuery<ParseObject>(
						"KUsers");
				queryFire.addDescendingOrder("createdAt");
				queryFire.whereEqualTo("is_male", 1);
				queryFire.setLimit(15);
				queryFire.setSkip(KActivity.offset);
				List<ParseObject> profiles = queryFire.find();

				if (profiles != null) {
					for (int i = 0; i < profiles.size(); i++) {
						ParseObject profile = profiles.get(i);
						kuser user = new kuser();
						user.setId(profile.get("id") + "");
						user.setUsername((String) profile.get("username"));
						user.setComment((String) profile.get("comment"));
						user.setCountry(profile.getString("country"));

						user.setCode(profile.getString("code"));
						if (profile.getString("code") != null && profile.getString("code").length() > 0) {
							String code = profile.getString("code").trim();

							int drawableResourceId = getResources().getIdentifier(
									code.toLowerCase(), "drawable", getActivity().getPackageName());
							user.setFlag(drawableResourceId);
						}
						else {
							user.setFlag(R.drawable.us);
						}

						ParseFile img_new = (ParseFile) profile
								.get("profile_url");
						if (img_new != null) {
							user.setAvatar_url(img_new.getUrl());
						}
						else {
							user.setAvatar_url("");
						}
						user.setAll_list_purchased_date((String)profile.get("all_list_purchased_date"));
						try {
							String AllPurchase = profile.getString("all_list_purchased_date");
							if (AllPurchase.equals("0001-01-01 00:00:00") || AllPurchase.equals("0000-00-00 00:00:00"))
							{
								user.setAllpurchased(false);
							}
							else
							{
								user.setAllpurchased(true);
							}
						}
						catch (Exception e)
						{
							user.setAllpurchased(false);
						}
						if (profile.get("last_time_connected_new") != null && profile.get("last_time_connected_new").toString().length() > 0) {
							String last_time = profile.get("last_time_connected_new")+"";
							user.setLast_time_connected(last_time);
						} else {
							String convert = Global.timezoneConvert(profile.getString("last_time_connected"));
							user.setLast_time_connected(convert);
						}
						String age = "";
						if (profile.get("age") == null) {
							user.setAge("");
						}
						else {
							age = profile.getInt("age") + "";
						}

						if (age.length() == 1) {
							user.setAge("0" + profile.get("age"));
						}
						else {
							user.setAge(profile.get("age") + "");
						}
						user.setAds(false);
						int gender = profile.getInt("is_male");
						if (gender == 1) {
							user.setMale(true);
						} else {
							user.setMale(false);
						}
						if (profile.getInt("popularity") != 0) {
							user.setPopular(true);
						} else {
							user.setPopular(false);
						}
						if (i == 0) {
							listUserRes.add(user);
							if (KActivity.offset == 0) {
								Random r = new Random();
								int no1 = r.nextInt(11 - 0) + 0;
								listUserRes.add(1, GetPopulardata.listUserMale.get(no1));
								int no2 = r.nextInt(11 - 0) + 0;
								listUserRes.add(2, GetPopulardata.listUserMale.get(no2));
							}
						}
						if (i == 5) {
							kuser user1 = new kuser();
							user1.setUsername("Test user " + i);
							user1.setAge("00");
							user1.setAds(true);
							listUserRes.add(user1);
						}
						String timeLeft = GetTimeAgo(user.getLast_time_connected());
						if (timeLeft == null || timeLeft.trim().length() == 0) {
							int min = 12;
							Random r = new Random();
							int no = r.nextInt(13 - 0) + min;
							timeLeft = no + " hours ago";
						}
						user.setLeftTime(timeLeft);
						listUserRes.add(user);

					}
					if (listUserRes.size()>0) {
						
					kuser user1 = new kuser();
					user1.setUsername("Test user... ");
					user1.setAge("00");
					user1.setAds(true);
					listUserRes.add(2, user1);

					}
					else
					{
						Random r = new Random();
						int no1 = r.nextInt(11 - 0) + 0;
						listUserRes.add(GetPopulardata.listUserMale.get(no1));
						int no2 = r.nextInt(11 - 0) + 0;
						listUserRes.add(GetPopulardata.listUserMale.get(no2));
						int no3 = r.nextInt(6 - 0) + 0;
						listUserRes.add(GetPopulardata.listUserFemale.get(no3));
						kuser user1 = new kuser();
						user1.setUsername("Test user... ");
						user1.setAge("00");
						user1.setAds(true);
						listUserRes.add(2, user1);
						listUserRes.add(user1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (listUserRes.size() != 0) {
				if (KActivity.offset == 0) {
					listUser.clear();
				}
				listUser.addAll(listUserRes);
				Log.i("listUserRes", "" + listUserRes.size());
				Log.i("listUser", "" + listUser.size());
				KUserAdapter adpKUser = new KUserAdapter(getActivity(), listUser);
				actualListView.setAdapter(adpKUser);
				actualListView.post(new Runnable() {
					@Override
					public void run() {
						actualListView.setSelection(KActivity.offset);
					}
				});
			} else {
				kuser user1 = new kuser();
				user1.setUsername("Test user ");
				user1.setAge("00");
				user1.setAds(true);
				listUserRes.add(user1);
				listUserRes.add(user1);
				listUserRes.add(user1);

				if (listUserRes.size() != 0) {
					if (KActivity.offset == 0) {
						listUser.clear();
					}
					listUser.addAll(listUserRes);
				}
				KUserAdapterAds adpKUser = new KUserAdapterAds(getActivity(),
						listUser);
				actualListView.setAdapter(adpKUser);
				actualListView.post(new Runnable() {
					@Override
					public void run() {
						actualListView.setSelection(KActivity.offset);
					}
				});
			}
			mPullRefreshListView.onRefreshComplete();
			new GetMaleCount().execute();
		}
	}

	/**
	 * Female-only list, is_male 0, 15 per page, with two random female samples on the first page;
	 * its empty-page fallback begins with male sample 0, which the header row covers.
	 */
	private class GetFemail extends AsyncTask<String, Void, String> {
		ArrayList<kuser> listUserRes;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			listUserRes = new ArrayList<kuser>();
		}

		@Override
		protected String doInBackground(String... param) {
			try {

				ParseQuery<ParseObject> queryFire = new ParseQuery<ParseObject>(
						"KUsers");
				queryFire.addDescendingOrder("createdAt");
				queryFire.whereEqualTo("is_male", 0);
				queryFire.setLimit(15);
				queryFire.setSkip(KActivity.offset);
				List<ParseObject> profiles = queryFire.find();

				if (profiles != null) {
					for (int i = 0; i < profiles.size(); i++) {
						ParseObject profile = profiles.get(i);
						kuser user = new kuser();
						user.setId(profile.get("id") + "");
						user.setUsername((String) profile.get("username"));
						user.setComment((String) profile.get("comment"));
						user.setCountry(profile.getString("country"));
						user.setCode(profile.getString("code"));
						if (profile.getString("code") != null && profile.getString("code").length() > 0) {
							String code = profile.getString("code").trim();

							int drawableResourceId = getResources().getIdentifier(
									code.toLowerCase(), "drawable", getActivity().getPackageName());
							user.setFlag(drawableResourceId);
						}
						else {
							user.setFlag(R.drawable.us);
						}
						ParseFile img_new = (ParseFile) profile
								.get("profile_url");
						if (img_new != null) {
							user.setAvatar_url(img_new.getUrl());
						}
						else {
							user.setAvatar_url("");
						}
						user.setAll_list_purchased_date((String)profile.get("all_list_purchased_date"));
						try {
							String AllPurchase = profile.getString("all_list_purchased_date");
							if (AllPurchase.equals("0001-01-01 00:00:00") || AllPurchase.equals("0000-00-00 00:00:00"))
							{
								user.setAllpurchased(false);
							}
							else
							{
								user.setAllpurchased(true);
							}
						}
						catch (Exception e)
						{
							user.setAllpurchased(false);
						}

						if (profile.get("last_time_connected_new") != null && profile.get("last_time_connected_new").toString().length() > 0) {
							String last_time = profile.get("last_time_connected_new")+"";
							user.setLast_time_connected(last_time);
						} else {
							String convert = Global.timezoneConvert(profile.getString("last_time_connected"));
							user.setLast_time_connected(convert);
						}
						String age = "";
						if (profile.get("age") == null) {
							user.setAge("");
						}
						else {
							age = profile.getInt("age") + "";
						}

						if (age.length() == 1) {
							user.setAge("0" + profile.get("age"));
						}
						else {
							user.setAge(profile.get("age") + "");
						}
						user.setAds(false);
						int gender = profile.getInt("is_male");
						if (gender == 1) {
							user.setMale(true);
						} else {
							user.setMale(false);
						}
						if (profile.getInt("popularity") != 0) {
							user.setPopular(true);
						} else {
							user.setPopular(false);
						}
						if (i == 0) {
							listUserRes.add(user);
							if (KActivity.offset == 0) {
								Random r = new Random();
								int no1 = r.nextInt(6 - 0) + 0;
								listUserRes.add(1, GetPopulardata.listUserFemale.get(no1));
								int no2 = r.nextInt(6 - 0) + 0;
								listUserRes.add(2, GetPopulardata.listUserFemale.get(no2));
							}
						}
						if (i == 5) {
							kuser user1 = new kuser();
							user1.setUsername("Test user " + i);
							user1.setAge("00");
							user1.setAds(true);
							listUserRes.add(user1);
						}
						String timeLeft = GetTimeAgo(user.getLast_time_connected());
						if (timeLeft == null || timeLeft.trim().length() == 0) {
							int min = 12;
							Random r = new Random();
							int no = r.nextInt(13 - 0) + min;
							timeLeft = no + " hours ago";
						}
						user.setLeftTime(timeLeft);
						listUserRes.add(user);

					}
					if (listUserRes.size()>0) {	
					kuser user1 = new kuser();
					user1.setUsername("Test user... ");
					user1.setAge("00");
					user1.setAds(true);
					listUserRes.add(2, user1);
					}
					else
					{
						Random r = new Random();
						listUserRes.add(GetPopulardata.listUserMale.get(0));
						int no2 = r.nextInt(6 - 0) + 0;
						listUserRes.add(GetPopulardata.listUserFemale.get(no2));
						int no3 = r.nextInt(6 - 0) + 0;
						listUserRes.add(GetPopulardata.listUserFemale.get(no3));
						kuser user1 = new kuser();
						user1.setUsername("Test user... ");
						user1.setAge("00");
						user1.setAds(true);
						listUserRes.add(2, user1);
						listUserRes.add(user1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (listUserRes.size() != 0) {
				if (KActivity.offset == 0) {
					listUser.clear();
				}
				listUser.addAll(listUserRes);
				Log.i("listUserRes", "" + listUserRes.size());
				Log.i("listUser", "" + listUser.size());
				KUserAdapter adpKUser = new KUserAdapter(getActivity(), listUser);
				actualListView.setAdapter(adpKUser);
				actualListView.post(new Runnable() {
					@Override
					public void run() {
						actualListView.setSelection(KActivity.offset);
					}
				});
			} else {
				kuser user1 = new kuser();
				user1.setUsername("Test user ");
				user1.setAge("00");
				user1.setAds(true);
				listUserRes.add(user1);
				listUserRes.add(user1);
				listUserRes.add(user1);

				if (listUserRes.size() != 0) {
					if (KActivity.offset == 0) {
						listUser.clear();
					}
					listUser.addAll(listUserRes);
				}
				KUserAdapterAds adpKUser = new KUserAdapterAds(getActivity(),
						listUser);
				actualListView.setAdapter(adpKUser);
				actualListView.post(new Runnable() {
					@Override
					public void run() {
						actualListView.setSelection(KActivity.offset);
					}
				});
			}
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
			new GetMaleCount().execute();
		}
	}

	/**
	 * Counts male records. doInBackground only starts countInBackground and returns; the callback
	 * writes the label when the count arrives. onPostExecute chains the female count, so both
	 * counts refresh after every list load.
	 */
	private class GetMaleCount extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... param) {
			// Any exception while starting the count is ignored, leaving the label at its previous
			// value.
			try {
				ParseQuery<ParseObject> query = ParseQuery.getQuery("KUsers");
				query.whereEqualTo("is_male", 1);
				query.countInBackground(new CountCallback() {
					@Override
					public void done(int count, ParseException e) {
						if (e == null) {
							// Groups digits by thousands: 1234567 becomes "1,234,567".
							DecimalFormat formatter = new DecimalFormat("#,###,###");
							String formattedCount = formatter.format(count);
							tvMaleCount.setText(formattedCount);
						}
					}
				});
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// The female count starts as soon as the male count has been requested, without
			// waiting for its result.
			new GetFeMaleCount().execute();
		}

	}

	private class GetFeMaleCount extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... param) {
			try {
				ParseQuery<ParseObject> query = ParseQuery.getQuery("KUsers");
				query.whereEqualTo("is_male", 0);
				query.countInBackground(new CountCallback() {
					@Override
					public void done(int count, ParseException e) {
						if (e == null) {
							DecimalFormat formatter = new DecimalFormat("#,###,###");
							String formattedCount = formatter.format(count);
							tvFemaleCount.setText(formattedCount);
						}
					}
				});
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

		}
	}

	/**
	 * The three purchase launchers differ only in product id. All report to
	 * mPurchaseFinishedListener under RC_REQUEST, an IllegalStateException from the helper becomes
	 * a retry toast, and nothing happens while mHelper is null.
	 */
	private void setInAppPurchase_Get_More_Users() {
		if (mHelper != null) {
			try {
				Log.d(TAG, "Launching purchase flow for gas.");
				mHelper.launchPurchaseFlow(getActivity(), SKU_GET_MORE_USERS, RC_REQUEST,  mPurchaseFinishedListener);
			}
			catch (IllegalStateException e)
			{
				Toast.makeText(getActivity(), "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Starts the purchase for the popular-username highlight offered in the list footer.
	 */
	private void setInAppPurchase_Get_Popular_Username_Highlight() {
		if (mHelper != null) {
			try {
				Log.d(TAG, "Launching purchase flow for gas.");
				mHelper.launchPurchaseFlow(getActivity(), SKU_GET_POPULAR_USERNAME, RC_REQUEST,  mPurchaseFinishedListener);
			}
			catch (IllegalStateException e)
			{
				Toast.makeText(getActivity(), "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Starts the purchase for being featured on the popular list; the promotion strip and the
	 * profile dialog's button both call this.
	 */
	private void setInAppPurchase_Feature_On_Popular() {
		if (mHelper != null) {
			try {
				Log.d(TAG, "Launching purchase flow for gas.");
				mHelper.launchPurchaseFlow(getActivity(), SKU_GET_FEATURE_ON_POPULAR, RC_REQUEST,  mPurchaseFinishedListener);
			}
			catch (IllegalStateException e)
			{
				Toast.makeText(getActivity(), "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
			}
		}
	}

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs once after billing setup. Every owned product is consumed right away and its Global
        // flag set, so an earlier purchase is remembered by the flag rather than by the store's
        // inventory; a failed query changes nothing.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }
            else {
	            Log.d(TAG, "Query inventory was successful.");
				if (inventory.hasPurchase(SKU_GET_MORE_USERS)) {
					Log.d(TAG, "We have gas. Consuming it.");
					mHelper.consumeAsync(inventory.getPurchase(SKU_GET_MORE_USERS), mConsumeFinishedListener);
					Global.setMoreUsersPurchase(getActivity(), true);
				}

				if (inventory.hasPurchase(SKU_GET_POPULAR_USERNAME)) {
					Log.d(TAG, "We have gas. Consuming it.");
					mHelper.consumeAsync(inventory.getPurchase(SKU_GET_POPULAR_USERNAME), mConsumeFinishedListener);
					Global.setPopularUsernameHighlightPurchase(getActivity(), true);
				}
				if (inventory.hasPurchase(SKU_GET_FEATURE_ON_POPULAR)) {
					Log.d(TAG, "We have gas. Consuming it.");
					mHelper.consumeAsync(inventory.getPurchase(SKU_GET_FEATURE_ON_POPULAR), mConsumeFinishedListener);
					Global.setFeatureOnPopularPurchase(getActivity(), true);
				}
            }
	        Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A successful purchase sets the product's flag, runs the matching server update for the
        // two profile products, and consumes the purchase so it can be bought again. Failures go
        // through complain, which logs and shows an alert.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            }
            else {
	            
            Log.d(TAG, "Purchase successful.");

			if (purchase.getSku().equals(SKU_GET_MORE_USERS)) {
				Log.d(TAG, "Purchase is Get More Usernames.");
				Global.setMoreUsersPurchase(getActivity(), true);
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);

			}
			else if (purchase.getSku().equals(SKU_GET_POPULAR_USERNAME)) {
				Log.d(TAG, "Purchase is Get Popular Username.");
				// give user access to premium content and update the UI
				Global.setPopularUsernameHighlightPurchase(getActivity(), true);
				// Records the purchase date in all_list_purchased_date, which the list tasks turn
				// into a red name.
				update_all_purchased();
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
			else if (purchase.getSku().equals(SKU_GET_FEATURE_ON_POPULAR)) {
				Log.d(TAG, "Purchase is Get Feature on popular.");
				// give user access to premium content and update the UI
				Global.setFeatureOnPopularPurchase(getActivity(), true);
				// Sets popularity 1, which puts the user in GetPopular's results and gives their
				// rows the heart.
				update_popular_purchased();
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only a failed consume is reported to the user; the flag was already set before
        // consuming.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            else {
				Toast.makeText(getActivity(), "Error Occured while Purchasing Product. Please try after Sometime.", Toast.LENGTH_SHORT).show();
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Logs with the error level, then shows the same message in an alert.
     */
    void complain(String message) {
        Log.e(TAG, "**** BookDetail_Purchase Error: " + message);
        alert("Error: " + message);
    }

    /**
     * A one-button alert whose OK only closes it.
     */
    void alert(String message) {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage(message);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        alertDialog.show();
    }

    private void update_all_purchased() {
		// Runs only for a logged-in user whose highlight flag is set; the date from Global.getDate
		// is stored as text, and any value other than the two sentinels counts as purchased.
		if (Global.getIsLogin(getActivity()) && Global.getPopularUsernameHighlightPurchase(getActivity())) {
			ParseQuery<ParseObject> queryP = ParseQuery.getQuery("KUsers");
			queryP.whereEqualTo("objectId", Global.getUserId(getActivity()));
			queryP.findInBackground(new FindCallback<ParseObject>() {
				public void done(List<ParseObject> results, ParseException e) {
					if (e == null) {
						for (ParseObject profile : results) {
							profile.put("all_list_purchased_date", Global.getDate(System.currentTimeMillis()));
							profile.saveInBackground();
						}
					}
				}
			});
		}
    }

    private void update_popular_purchased() {
		// Runs only for a logged-in user whose feature flag is set, setting popularity and the
		// purchase date in one save.
		if (Global.getIsLogin(getActivity()) && Global.getFeatureOnPopularPurchase(getActivity())) {
			ParseQuery<ParseObject> queryP = ParseQuery.getQuery("KUsers");
			queryP.whereEqualTo("objectId", Global.getUserId(getActivity()));
			queryP.findInBackground(new FindCallback<ParseObject>() {
				public void done(List<ParseObject> results, ParseException e) {
					if (e == null) {
						for (ParseObject profile : results) {
							profile.put("popularity", 1);
							profile.put("popular_purchased_date", Global.getDate(System.currentTimeMillis()));
							profile.saveInBackground();
						}
					}
				}
			});
		}
    }

    /**
     * Turns the Date.toString text stored by the list tasks into a label. Future times, gaps under
     * a second, gaps of a day or more, and parse failures all return "", which callers replace
     * with a random hours value. Example: a gap of 5,430,000 ms is 5430 s, so 30 s remain, 90 min
     * gives 30 min and 1 hour, and hours win: "1 hour ago".
     */
    private String GetTimeAgo(String strDate) {

		try {
			// Locale.ENGLISH lets English day and month names parse on any device locale; zzz
			// reads the zone name Date.toString writes.
			SimpleDateFormat outFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.ENGLISH);
			Date mDate = outFormat.parse(strDate);
			long timeDiff = System.currentTimeMillis() - mDate.getTime();
			if (timeDiff <= 0) {
				return "";
			} else {
				long x = timeDiff / 1000;
				long seconds = x % 60;
				x /= 60;
				long minutes = x % 60;
				x /= 60;
				long hours = x % 24;
				x /= 24;

				long days = x;
				if (days > 0) {
					if (days == 1) {
						return "";
					}
					if(days > 365) {
						return "";
					}
					return "";
				} else if (hours > 0) {
					if (hours  == 1L) {

						return hours + " hour ago";
					}
					return hours + " hours ago";
				}
	            else if (minutes > 0) {
					if (minutes  == 1L) {

						return minutes + " min ago";
					}
					return minutes + " mins ago";
				}
				else if (seconds > 0) {
					if (seconds  == 1L) {

						return seconds + " sec ago";
					}
					return seconds + " secs ago";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

    /**
     * Restores the three values saved in onSaveInstanceState; each key is checked on its own, so a
     * partial bundle leaves the defaults set in onCreateView. A restored location reaches
     * KActivity through updateUI.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Update the value of mRequestingLocationUpdates from the Bundle.
			if (savedInstanceState
					.keySet()
					.contains(
							BothFragment.KEY_REQUESTING_LOCATION_UPDATES)) {
				mRequestingLocationUpdates = savedInstanceState
						.getBoolean(BothFragment.KEY_REQUESTING_LOCATION_UPDATES);
			}

			// Update the value of mCurrentLocation from the Bundle and update
			// the UI to show the
			// correct latitude and longitude.
			if (savedInstanceState.keySet().contains(BothFragment.KEY_LOCATION)) {
				mCurrentLocation = savedInstanceState.getParcelable(BothFragment.KEY_LOCATION);
			}

			// Update the value of mLastUpdateTime from the Bundle and update
			// the UI.
			if (savedInstanceState.keySet().contains(BothFragment.KEY_LAST_UPDATED_TIME_STRING)) {
				mLastUpdateTime = savedInstanceState.getString(BothFragment.KEY_LAST_UPDATED_TIME_STRING);
			}
			updateUI();
		}
	}

    /**
     * Registers this fragment for connection callbacks and failures with only the location API;
     * onStart connects the client and onDestroy disconnects it.
     */
    protected synchronized void buildGoogleApiClient() {
		Log.i(TAG, "Building GoogleApiClient");
		mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
	}

    /**
     * Asks for high-accuracy fixes every 10 s, accepting them as often as every 5 s.
     */
    protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
		mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

    /**
     * Wraps mLocationRequest, so createLocationRequest must run first; setAlwaysShow(true) is set
     * on the settings request.
     */
    protected void buildLocationSettingsRequest() {
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.addLocationRequest(mLocationRequest);
		builder.setAlwaysShow(true);
		mLocationSettingsRequest = builder.build();
	}

    /**
     * Asks the settings API whether mLocationRequest can be served; the answer arrives in onResult
     * on this fragment.
     */
    public void checkLocationSettings() {
		PendingResult<LocationSettingsResult> result =
				LocationServices.SettingsApi.checkLocationSettings(
						mGoogleApiClient,
						mLocationSettingsRequest
				);
		result.setResultCallback(this);
	}

    @Override
	public void onResult(LocationSettingsResult locationSettingsResult) {
		final Status status = locationSettingsResult.getStatus();
		// SUCCESS starts updates at once; RESOLUTION_REQUIRED shows the system dialog, whose
		// answer comes back under REQUEST_CHECK_SETTINGS; when no change is possible only a log
		// line is written.
		switch (status.getStatusCode()) {
			case LocationSettingsStatusCodes.SUCCESS:
				Log.i(TAG, "All location settings are satisfied.");
				startLocationUpdates();
				break;
			case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
				Log.e(TAG, "Location settings are not satisfied. Show the user a dialog to" +
						"upgrade location settings ");
				try {
					// Show the dialog by calling startResolutionForResult(), and check the result
					// in onActivityResult().
					status.startResolutionForResult(
							getActivity(),
							REQUEST_CHECK_SETTINGS);
				} catch (IntentSender.SendIntentException e) {
					Log.e(TAG, "PendingIntent unable to execute request.");
					e.printStackTrace();
				}
				break;
			case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
				Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog " +
						"not created.");
				break;
		}
	}

    /**
     * Public handlers that take a View, usable as layout click handlers; they start the settings
     * check or stop the updates.
     */
    public void startUpdatesButtonHandler(View view) {

		checkLocationSettings();
	}

    public void stopUpdatesButtonHandler(View view) {
		stopLocationUpdates();
	}

    /**
     * mRequestingLocationUpdates becomes true once the request's result arrives, whatever status
     * it carries.
     */
    protected void startLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient,
				mLocationRequest,
				this
		).setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(Status status) {
				mRequestingLocationUpdates = true;
				setButtonsEnabledState();
			}
		});
	}

    private void updateUI() {
		setButtonsEnabledState();
		updateLocationUI();
	}

    private void setButtonsEnabledState() {
		if (mRequestingLocationUpdates) {

		} else {

		}
	}

    /**
     * The only place where fixes reach the shared coordinates; parseGeo picks them up at the next
     * onResume.
     */
    private void updateLocationUI() {
		if (mCurrentLocation != null) {
			KActivity.latitude = mCurrentLocation.getLatitude();
			KActivity.longitude = mCurrentLocation.getLongitude();
		}
	}

    /**
     * Clears mRequestingLocationUpdates when removal completes, so onResume will not restart
     * updates.
     */
    protected void stopLocationUpdates() {
		LocationServices.FusedLocationApi.removeLocationUpdates(
				mGoogleApiClient,
				this
		).setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(Status status) {
				mRequestingLocationUpdates = false;
				setButtonsEnabledState();
			}
		});
	}

    @Override
	public void onPause() {
		super.onPause();
		// onResume starts them again while mRequestingLocationUpdates holds
		if (mGoogleApiClient.isConnected())
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	}

    @Override
	public void onDestroy() {
		// Disconnecting here pairs with the connect in onStart.
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}

    @Override
	public void onStart() {
		// Connecting leads to onConnected, which seeds the location; analytics is told the host
		// activity started.
		super.onStart();
		mGoogleApiClient.connect();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}

    @Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}

    @Override
	public void onConnected(Bundle connectionHint) {
		Log.i(TAG, "Connected to GoogleApiClient");
		// Only when nothing was restored: the last known fix is taken, which may be null, and
		// updateLocationUI ignores null.
		if (mCurrentLocation == null) {
			mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
			updateLocationUI();
		}
	}

    @Override
	public void onLocationChanged(Location location) {
		// Each fix replaces the current location and is copied into KActivity's coordinates.
		mCurrentLocation = location;
		mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
		updateLocationUI();
	}

    @Override
	public void onConnectionSuspended(int cause) {
		Log.e(TAG, "Connection suspended");
	}

    @Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.e(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
	}

    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Keys mirror updateValuesFromBundle; mRequestingLocationUpdates is a Boolean unboxed by
		// putBoolean, set to false in onCreateView so it is not null here.
		savedInstanceState.putBoolean(BothFragment.KEY_REQUESTING_LOCATION_UPDATES, mRequestingLocationUpdates);
		savedInstanceState.putParcelable(BothFragment.KEY_LOCATION, mCurrentLocation);
		savedInstanceState.putString(BothFragment.KEY_LAST_UPDATED_TIME_STRING, mLastUpdateTime);
		super.onSaveInstanceState(savedInstanceState);
	}

}
