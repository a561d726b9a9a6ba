package com.dortaren;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dortaren.model.Global;
import com.dortaren.model.kuser;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Loads the popular KUsers (popularity not 0, newest first) into listUserMale and listUserFemale,
 * which the list screens mix into their first page. The lists are replaced on the main thread
 * when the load ends, then the listener is told (also after a failed load, with the old lists).
 */
public class GetPopulardata extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = "GetPopulardata";

	public interface OnPopularLoadedListener {
		void onPopularLoaded();
	}

	/**
	 * These lists are replaced in onPostExecute, never filled in place. A reader holding the old
	 * list keeps the old contents.
	 */
	public static ArrayList<kuser> listUserMale = new ArrayList<kuser>();
	public static ArrayList<kuser> listUserFemale = new ArrayList<kuser>();

	private final Context context;
	private final OnPopularLoadedListener listener;
	/**
	 * These are filled on the background thread and published only on the main thread.
	 */
	private final ArrayList<kuser> male = new ArrayList<kuser>();
	private final ArrayList<kuser> female = new ArrayList<kuser>();

	public GetPopulardata(Context context, OnPopularLoadedListener listener) {
		this.context = context.getApplicationContext();
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("KUsers");
			query.whereNotEqualTo("popularity", 0);
			query.addDescendingOrder("createdAt");
			List<ParseObject> rows = query.find();
			if (rows != null) {
				for (ParseObject row : rows) {
					kuser user = toKuser(context, row);
					// Any row whose is_male is not 1 goes to the female list.
					if (user.isMale()) {
						male.add(user);
					} else {
						female.add(user);
					}
				}
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Popular users not loaded", e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean loaded) {
		// After a failed load the previous lists stay, and the listener is still called.
		if (loaded) {
			listUserMale = male;
			listUserFemale = female;
		}
		Log.i(TAG, "popular male " + listUserMale.size() + ", female "
				+ listUserFemale.size());
		if (listener != null)
			listener.onPopularLoaded();
	}

	/**
	 * Maps one KUsers row to a list row the way the list screens do.
	 */
	public static kuser toKuser(Context context, ParseObject row) {
		kuser user = new kuser();
		user.setId(row.getObjectId());
		user.setUsername(row.getString("username"));
		user.setComment(row.getString("comment"));
		user.setCountry(row.getString("country"));

		// flag drawables are named after the lower-case country code
		String code = row.getString("code");
		user.setCode(code);
		// A blank or missing code gets the us flag. A code with no matching drawable gets 0 from
		// getIdentifier.
		if (code != null && code.trim().length() > 0) {
			user.setFlag(context.getResources().getIdentifier(
					code.trim().toLowerCase(Locale.US), "drawable",
					context.getPackageName()));
		} else {
			user.setFlag(R.drawable.us);
		}

		ParseFile avatar = row.getParseFile("profile_url");
		// Stored as "" when the row has no profile file.
		user.setAvatar_url(avatar != null ? avatar.getUrl() : "");

		// the far-past date means Popular Username Highlight was never bought
		String allPurchased = row.getString("all_list_purchased_date");
		user.setAll_list_purchased_date(allPurchased);
		user.setAllpurchased(allPurchased != null
				&& !allPurchased.equals("0001-01-01 00:00:00")
				&& !allPurchased.equals("0000-00-00 00:00:00"));

		Object lastTime = row.get("last_time_connected_new");
		// The newer column wins; an empty value there counts as missing.
		if (lastTime != null && lastTime.toString().length() > 0) {
			user.setLast_time_connected(lastTime.toString());
		} else {
			// the older text column, in UTC
			String oldTime = row.getString("last_time_connected");
			user.setLast_time_connected(oldTime != null ? Global.timezoneConvert(oldTime) : "");
		}

		// one-digit ages get a leading zero
		if (row.get("age") == null) {
			user.setAge("");
		} else {
			String age = row.getInt("age") + "";
			// For example, 7 becomes "07"; a missing age gives "".
			user.setAge(age.length() == 1 ? "0" + age : age);
		}

		user.setAds(false);
		user.setMale(row.getInt("is_male") == 1);
		user.setPopular(row.getInt("popularity") != 0);
		// This must run after setLast_time_connected, because leftTime is derived from it.
		user.setLeftTime(timeAgo(user.getLast_time_connected()));
		return user;
	}

	/**
	 * "N secs/mins/hours ago" for a Date.toString() text less than a day old; anything else gives
	 * 12 to 24 hours ago, as the list screens show it.
	 */
	static String timeAgo(String lastTime) {
		try {
			// Locale.ENGLISH lets day and month names parse under any device locale. A new format
			// is made per call because SimpleDateFormat is not thread-safe and toKuser runs on the
			// background thread.
			SimpleDateFormat format = new SimpleDateFormat(
					"EEE MMM d HH:mm:ss zzz yyyy", Locale.ENGLISH);
			Date date = format.parse(lastTime);
			long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
			// A time in the future, in the same second, or a day or more old falls through to the
			// random text. For example, 7200 seconds gives "2 hours ago" and 90 gives "1 min ago".
			if (seconds > 0 && seconds < 24 * 3600) {
				if (seconds >= 3600)
					return plural(seconds / 3600, "hour") + " ago";
				if (seconds >= 60)
					return plural(seconds / 60, "min") + " ago";
				return plural(seconds, "sec") + " ago";
			}
		} catch (Exception e) {
			// no date, or not in Date.toString() form
		}
		// nextInt(13) is 0 to 12, so the text is 12 to 24 hours. It is drawn again on every call.
		return (12 + new Random().nextInt(13)) + " hours ago";
	}

	private static String plural(long count, String unit) {
		// Only a count of 1 takes the singular.
		return count + " " + unit + (count == 1 ? "" : "s");
	}

}
