/*
 * Gathers static helpers that the app's screens share: typed getters and setters over the default
 * SharedPreferences for country, discovery, notification, login, purchase, GPS and location
 * settings, plus keyboard, font, e-mail, dialog, date and asset-file utilities. Each setter writes
 * its key (or, for login, several keys) and commits at once. Each getter returns a fixed or
 * caller-given default when its key is absent, so a setter and its getter agree only through their
 * shared key string. The notification values also flow outward: saveNotificationPreference reads
 * them back and copies them onto the signed-in user's Parse record, and removeInstaller calls a
 * Parse cloud function for the current installation.
 */
package com.dortaren.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dortaren.R;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Global class to all the methods and constants.
 * 
 */
public class Global {

	/**
	 * Public, non-final age values; none of the getters here falls back to them, since the age
	 * getters take their default from the caller.
	 */
	public static int defaultMinAgeValue = 18;
	public static int defaultMaxAgeValue = 48;

	/**
	 * Instance fields named like the stored settings; the static accessors below read and write
	 * SharedPreferences directly and never touch these fields.
	 */
	int discoverMaxAge;
	int discoverMinAge;
	int discoverSearchDist;
	boolean isDiscover;
	boolean isDiscoverMen;
	boolean isDiscoverWomen;
	boolean isNotficationWomen;
	boolean isNotification;
	boolean isNotificationMen;
	int notificationMaxAge;
	int notificationMinAge;
	int notificationSearchDist;

	/**
	 * Hides the soft keyboard for the window that holds editText, using that view's window token;
	 * flag 0 asks for no special hide condition.
	 */
	public static void hideSoftKeyboard(Context context, EditText editText) {
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService((Context.INPUT_METHOD_SERVICE));
		inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Stores the name under "Country"; commit writes synchronously on the calling thread, as every
	 * setter in this class does.
	 */
	public static void setCountryName(Context context, String CountryName) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Country", CountryName);
		editor.commit();
	}

	public static void setCountryCode(Context context, String countryCode) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("CountryCode", countryCode);
		editor.commit();
	}

	/**
	 * Falls back to "US" when no code was ever stored, matching the "United States" default of
	 * getCountryName so the pair agrees on first launch.
	 */
	public static String getCountryCode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				"CountryCode", "US");
	}

	public static String getCountryName(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				"Country", "United States");
	}

	public static void setIsDiscover(Context context, boolean isDiscover) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isDiscover", isDiscover);
		editor.commit();
	}

	/**
	 * Discovery is on by default: an unset key yields true.
	 */
	public static boolean getIsDiscover(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("isDiscover", true);
	}

	/**
	 * Stores under its own "GPS" key; despite the parameter name, this value is independent of the
	 * isDiscover setting.
	 */
	public static void setGPS(Context context, boolean isDiscover) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("GPS", isDiscover);
		editor.commit();
	}
	
	/**
	 * GPS defaults to true until something stores false.
	 */
	public static boolean getGPS(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("GPS", true);
	}
	
	public static void setIsDiscoverMen(Context context, boolean isDiscoverMen) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isDiscoverMen", isDiscoverMen);
		editor.commit();
	}

	/**
	 * Both the men and women discovery filters default to true, so a fresh install matches
	 * everyone.
	 */
	public static boolean getIsDiscoverMen(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("isDiscoverMen", true);
	}

	public static void setIsDiscoverWomen(Context context,
			boolean isDiscoverWomen) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isDiscoverWomen", isDiscoverWomen);
		editor.commit();
	}

	public static boolean getIsDiscoverWomen(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("isDiscoverWomen", true);
	}

	public static void setDiscoverSearchDist(Context context, int discoverSearchDist) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("discoverSearchDist", discoverSearchDist);
		editor.commit();
	}

	/**
	 * Returns the stored distance, or defaultSearchValue (45) when unset; that static field is
	 * declared further down but is already initialized, since static initializers run when the
	 * class loads.
	 */
	public static int getDiscoverSearchDist(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getInt("discoverSearchDist", defaultSearchValue);

	}

	public static void setDiscoverMinAge(Context context, int discoverMinAge) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("discoverMinAge", discoverMinAge);
		editor.commit();
	}

	/**
	 * Returns the stored minimum age, or the caller's age argument when none is stored; for
	 * example getDiscoverMinAge(ctx, 18) gives 18 on first use and the saved value afterwards.
	 */
	public static int getDiscoverMinAge(Context context, int age) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getInt("discoverMinAge", age);
	}

	public static void setDiscoverMaxAge(Context context, int discoverMaxAge) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("discoverMaxAge", discoverMaxAge);
		editor.commit();
	}

	/**
	 * Same fallback rule as the minimum: the caller supplies the default upper age.
	 */
	public static int getDiscoverMaxAge(Context context, int age) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getInt("discoverMaxAge", age);

	}

	/**
	 * Public, non-final search-distance values that other code can reassign at run time.
	 */
	public static int initialSearchValue = 20;

	public static int maxSearchValue = 1000;

	// default search distance
	public static int defaultSearchValue = 45;

	public static void setIsNotification(Context context, boolean isNotification) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isNotification", isNotification);
		editor.commit();
	}

	/**
	 * Notifications are on by default: an unset key yields true.
	 */
	public static boolean getIsNotification(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("isNotification", true);
	}

	public static void setIsNotificationMen(Context context,
			boolean isNotificationMen) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isNotificationMen", isNotificationMen);
		editor.commit();
	}

	public static boolean getIsNotificationMen(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("isNotificationMen", true);
	}

	public static void setIsNotificationWomen(Context context,
			boolean isNotficationWomen) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Writes under the key "isNotficationWomen", spelled as it stands; getIsNotificationWomen
		// reads the same string, so renaming one without the other would lose the stored choice.
		editor.putBoolean("isNotficationWomen", isNotficationWomen);
		editor.commit();
	}

	public static boolean getIsNotificationWomen(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("isNotficationWomen", true);
	}

	public static void setNotificationSearchDist(Context context,
			int notificationSearchDist) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("notificationSearchDist", notificationSearchDist);
		editor.commit();
	}

	public static int getNotificationSearchDist(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Shares the default of 45 with the discovery distance when nothing is stored.
		return prefs.getInt("notificationSearchDist", defaultSearchValue);

	}

	public static void setNotificationMinAge(Context context,
			int notificationMinAge) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("notificationMinAge", notificationMinAge);
		editor.commit();
	}

	/**
	 * Falls back to the caller's age argument when no notification minimum is stored.
	 */
	public static int getNotificationMinAge(Context context, int age) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getInt("notificationMinAge", age);
	}

	public static void setNotificationMaxAge(Context context,
			int notificationMaxAge) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("notificationMaxAge", notificationMaxAge);
		editor.commit();
	}

	public static int getNotificationMaxAge(Context context, int age) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getInt("notificationMaxAge", age);

	}

	/**
	 * Builds an ACTION_SEND intent with to, cc and bcc lists and a subject, converts extraText
	 * from HTML to styled text for the body, and shows a chooser titled "Send E-mail" so the user
	 * picks the mail app.
	 */
	public static void sendEmail(Context mCotext, String[] toAddresses,
			String[] ccAddresses, String[] bccAddresses, String extraSubject,
			String extraText) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, toAddresses);
		emailIntent.putExtra(android.content.Intent.EXTRA_CC, ccAddresses);
		emailIntent.putExtra(android.content.Intent.EXTRA_BCC, bccAddresses);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, toAddresses);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, extraSubject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				Html.fromHtml(extraText));
		mCotext.startActivity(Intent.createChooser(emailIntent, "Send E-mail"));
	}

	/**
	 * Synchronized on the Global class, so concurrent callers check one at a time. Returns true
	 * when either the mobile or the Wi-Fi network reports isAvailable; a null context, a missing
	 * ConnectivityManager or both infos null give false. No other network type is consulted.
	 */
	public static synchronized boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager mgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mgr != null) {

				boolean mobileConnected = false; // Initialize
				boolean wifiConnected = false;

				// getNetworkInfo returns null when the device does not support that network type,
				// hence the null checks before isAvailable.
				NetworkInfo mobileInfo = mgr
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiInfo = mgr
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				if (mobileInfo != null)
					mobileConnected = mobileInfo.isAvailable();
				if (wifiInfo != null)
					wifiConnected = wifiInfo.isAvailable();

				if (mobileConnected || wifiConnected) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Loads the font asset once, then applies it to each passed view of a listed widget type; a
	 * failure while loading the asset is printed and leaves every view unchanged.
	 */
	public static void changeFont(Context context, String fontname,
			View... views) {
		try {
			Typeface tf = Typeface.createFromAsset(context.getResources()
					.getAssets(), fontname);
			// Views of other types are skipped silently, and a call with no views loads the font
			// and does nothing else.
			for (View v : views) {
				if (v instanceof TextView) {
					((TextView) v).setTypeface(tf);
				} else if (v instanceof EditText) {
					((EditText) v).setTypeface(tf);
				} else if (v instanceof Button) {
					((Button) v).setTypeface(tf);
				} else if (v instanceof CheckBox) {
					((CheckBox) v).setTypeface(tf);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes all six login fields through one editor and one commit, so they are stored together;
	 * age is kept as a string.
	 */
	public static void setLoginInfo(Context context, boolean isLogin,
			String userid, String username, String comment, String age,
			boolean isMale) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isLogin", isLogin);
		editor.putString("userid", userid);
		editor.putString("username", username);
		editor.putString("comment", comment);
		editor.putString("age", age);
		editor.putBoolean("isMale", isMale);
		editor.commit();
	}

	/**
	 * Stays false until setLoginInfo stores true; removeInstaller checks it before doing any work.
	 */
	public static boolean getIsLogin(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("isLogin", false);
	}

	/**
	 * Returns an empty string when no user id is stored, which saveNotificationPreference then
	 * uses as its objectId filter.
	 */
	public static String getUserId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("userid", "");
	}

	public static String getUsername(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("username", "");
	}

	public static String getComment(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("comment", "");
	}

	/**
	 * Age defaults to the string "0", not a number, so callers must parse it.
	 */
	public static String getAge(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("age", "0");
	}

	public static boolean getisMale(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("isMale", false);
	}

	/**
	 * Defaults to false when the "MorePreference" key is absent.
	 */
	public static boolean getMorePref(Context mContext) {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean("MorePreference", false);
	}

	public static void setMorePref(Context mContext, Boolean Pref) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("MorePreference", Pref);
		editor.commit();
	}

	/**
	 * Stores whether More Users has been purchased.
	 */
	public static void setMoreUsersPurchase(Context mContext, Boolean isPurchase) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("MoreUsersPurchase", isPurchase);
		editor.commit();
	}

	/**
	 * Purchase flags default to false, so a feature counts as unpurchased until its setter stores
	 * true.
	 */
	public static boolean getMoreUsersPurchase(Context mContext) {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean("MoreUsersPurchase", false);
	}

	/**
	 * Stores whether Popular Username Highlight has been purchased.
	 */
	public static void setPopularUsernameHighlightPurchase(Context mContext,
			Boolean isPurchase) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("PopularUsernameHighlight", isPurchase);
		editor.commit();
	}

	public static boolean getPopularUsernameHighlightPurchase(Context mContext) {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean("PopularUsernameHighlight", false);
	}

	/**
	 * Stores whether Feature on Popular has been purchased.
	 */
	public static void setFeatureOnPopularPurchase(Context mContext,
			Boolean isPurchase) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("FeatureOnPopular", isPurchase);
		editor.commit();
	}

	public static boolean getFeatureOnPopularPurchase(Context mContext) {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean("FeatureOnPopular", false);
	}

	/**
	 * Formats an epoch-millisecond value as "yyyy-MM-dd HH:mm:ss" in the device's default time
	 * zone and locale, through a fresh Calendar on each call.
	 */
	public static String getDate(long milliSeconds) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);

		return formatter.format(calendar.getTime());
	}

	/**
	 * Parses a UTC timestamp of the form yyyy-MM-dd'T'HH:mm:ss'Z', with a literal T and Z, and
	 * re-formats it as yyyy-MM-dd HH:mm:ss in the device's default zone; for example 12:00:00 UTC
	 * on a device at UTC+2 comes out as 14:00:00. Input that does not match yields an empty
	 * string.
	 */
	public static String timezoneConvert(String last_time) {
		String added = "";
		try {
			SimpleDateFormat sourceFormat = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss'Z'");
			// The source must be pinned to UTC: the trailing Z is matched only as a literal, so
			// without this the time would be read in the device zone.
			sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			Date parsed;

			parsed = sourceFormat.parse(last_time);

			TimeZone tz = TimeZone.getDefault();

			SimpleDateFormat destFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			destFormat.setTimeZone(tz);
			added = destFormat.format(parsed);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return added;
	}

	/**
	 * Reads a text asset line by line and joins the lines with no separator, so line breaks are
	 * dropped; a file with lines "ab" and "cd" yields "abcd". Any exception is swallowed, and
	 * whatever was read so far, possibly nothing, is returned.
	 */
	public static String ReadFromfile(Context mContext, String fileName) {
		StringBuilder returnString = new StringBuilder();
		InputStream fIn = null;
		InputStreamReader isr = null;
		BufferedReader input = null;
		try {
			fIn = mContext.getResources().getAssets()
					.open(fileName, Context.MODE_WORLD_READABLE);
			isr = new InputStreamReader(fIn);
			input = new BufferedReader(isr);
			String line = "";
			while ((line = input.readLine()) != null) {
				returnString.append(line);
			}
		} catch (Exception e) {
			e.getMessage();
		} finally {
			// Closes each stream that was opened; failures while closing are ignored.
			try {
				if (isr != null)
					isr.close();
				if (fIn != null)
					fIn.close();
				if (input != null)
					input.close();
			} catch (Exception e2) {
				e2.getMessage();
			}
		}
		return returnString.toString();
	}

	/**
	 * Shows an alert titled with the app_name string, the given message and one Ok button that
	 * cancels the dialog; the context must be able to host a window, such as an Activity.
	 */
	public static void showDialog(Context mContext, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mContext);

		// set title
		alertDialogBuilder.setTitle(mContext.getString(R.string.app_name));

		// set dialog message
		alertDialogBuilder.setMessage(message);

		// set positive button: Ok
		alertDialogBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// user pressed Ok
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show alert
		alertDialog.show();
	}

	/**
	 * Asynchronously fetches the KUsers row whose objectId is the stored user id, then copies the
	 * current local notification settings onto the first match and saves it in the background.
	 * Nothing happens on a query error or when no row matches, and no result is reported back to
	 * the caller.
	 */
	public static void saveNotificationPreference(final Context context) {
		ParseQuery<ParseObject> queryP = ParseQuery.getQuery("KUsers");
		queryP.whereEqualTo("objectId", getUserId(context));
		queryP.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> arg0, com.parse.ParseException arg1) {
				// The error is checked first because the result list is only meaningful when the
				// query succeeded.
				if (arg1 == null && arg0.size() > 0) {
					ParseObject profile = arg0.get(0);
					profile.put("isNotification", getIsNotification(context));
					profile.put("isNotificationMen", getIsNotificationMen(context));
					profile.put("isNotificationWomen", getIsNotificationWomen(context));
					profile.put("notificationDistance", getNotificationSearchDist(context));
					// Unset ages fall back to 18 and 99 here, values passed directly rather than
					// taken from defaultMinAgeValue and defaultMaxAgeValue.
					profile.put("minAge", getNotificationMinAge(context, 18));
					profile.put("maxAge", getNotificationMaxAge(context, 99));
					profile.saveInBackground();
				}
			}
		});
	}

	/**
	 * Calls the Installationcloud cloud function with this installation's object id, the device's
	 * ANDROID_ID and "android"; the response is only logged at error level, and a failure prints
	 * its stack trace.
	 */
	public static void removeInstaller(final Context context) {
		// Only when the user is logged in and a network is available.
		if (!getIsLogin(context) || !isNetworkAvailable(context))
			return;

		// The device's ANDROID_ID is what gets sent as userId, not the id returned by getUserId.
		String android_id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		ParseInstallation installer = ParseInstallation.getCurrentInstallation();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("objectId", installer.getObjectId());
		params.put("userId", android_id);
		params.put("deviceType", "android");
		ParseCloud.callFunctionInBackground("Installationcloud", params,
				new FunctionCallback<Object>() {
					@Override
					public void done(Object object, com.parse.ParseException e) {
						if (e == null) {
							String response = object.toString().trim();
							Log.e("Installationcloud", "Response: " + response);
						} else {
							e.printStackTrace();
						}
					}
				});
	}
	
	public static void saveLocationPref(Context context, boolean b) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("Location", b);
		editor.commit();
	}
	
	/**
	 * The location preference defaults to false, unlike GPS, which defaults to true.
	 */
	public static boolean getLocationPref(Context mContext) {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("Location", false);
	}
	
}
