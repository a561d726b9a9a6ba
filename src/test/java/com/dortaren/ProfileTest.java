/*
 * Exercises the profile sheet dialog, opened from the home screen's profile button or from
 * Settings. Each test seeds rows, launches, opens the sheet, fills it and clicks a button. It then
 * waits on the server row, on the login stored in Global, or on a toast or alert. Installations
 * are read and created straight through the server's REST installations endpoint with master-key
 * headers, since the client cannot list them. A small ContentProvider serves a picked image for
 * the gallery flow, and the country picker is built from the intent the sheet starts.
 */
package com.dortaren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortaren.model.Global;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/** Add, update, delete, photo and country of my profile, from the profile sheet. */
public class ProfileTest extends AppTestBase {

	/**
	 * The dialog most recently opened by openSheet or openSettings; fill and the button clicks act
	 * on it, so a sheet must be opened first.
	 */
	private Dialog sheet;

	/**
	 * The idle lets the dialog show before getLatestDialog is read; without it an earlier dialog
	 * could be returned.
	 */
	private Dialog openSheet() throws Exception {
		bothFragment().ivProfile.performClick();
		idle(500);
		return sheet = ShadowDialog.getLatestDialog();
	}

	private void fill(String name, String comment, String age) {
		((EditText) sheet.findViewById(R.id.etUserName)).setText(name);
		((EditText) sheet.findViewById(R.id.etComment)).setText(comment);
		((EditText) sheet.findViewById(R.id.etAge)).setText(age);
	}

	/**
	 * Null when no alert has been shown yet, rather than a null pointer.
	 */
	private String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}

	/**
	 * Queries the server, so it sees what the app saved, not a local copy.
	 */
	private List<ParseObject> rows(String name) throws Exception {
		return ParseQuery.getQuery("KUsers").whereEqualTo("username", name).find();
	}

	private static int resId(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** The server's installations of this device, read with the master key (clients can't). */
	private JSONObject installations(String method, String body) throws Exception {
		// Filters on the UniqueId the base class gives the device. With a null body this is a GET
		// with the where filter; with a body it is a POST that creates an installation.
		String where = URLEncoder.encode("{\"UniqueId\":\"test-device\"}", "UTF-8");
		URL url = new URL(app.getString(R.string.parse_server_url) + "installations"
				+ (body == null ? "?where=" + where : ""));
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
		c.setRequestProperty("X-Parse-Master-Key", "dortaren-master-key");
		c.setRequestProperty("Content-Type", "application/json");
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes("UTF-8"));
		}
		// A non-success status makes getInputStream throw, failing the test.
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void addChecksAndTakenName() throws Exception {
		seedUser("taken", 22, false, 0, LAT, LNG);
		seedPopular();
		launch();
		waitForList();
		openSheet();
		// The empty-name, space and empty-age checks raise an alert synchronously, before anything
		// reaches the server, so no waiting is needed and no row is written.
		fill("", "hi", "20");
		sheet.findViewById(R.id.btAddMyProfile).performClick();
		assertEquals("Enter username", alertMessage());
		fill("my name", "hi", "20");
		sheet.findViewById(R.id.btAddMyProfile).performClick();
		assertEquals("Space not allowed in username", alertMessage());
		fill("myname", "hi", "");
		sheet.findViewById(R.id.btAddMyProfile).performClick();
		assertEquals("Enter age", alertMessage());
		assertEquals(0, rows("myname").size());

		// The taken-name check is a server lookup, so its toast is awaited; afterwards only the
		// seeded row exists and no login is stored.
		fill("taken", "hi", "20");
		sheet.findViewById(R.id.btAddMyProfile).performClick();
		waitFor(() -> "User already available".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows("taken").size());
		assertFalse(Global.getIsLogin(app));
	}

	@Test
	public void addProfile() throws Exception {
		seedPopular();
		launch();
		waitForList();
		// Once the device's own installation exists, a second one with the same UniqueId is
		// posted; adding a profile must leave only the current installation, which is checked
		// further down.
		waitFor(() -> ParseInstallation.getCurrentInstallation().getObjectId() != null);
		installations("POST", "{\"deviceType\":\"android\",\"installationId\":\"" + java.util.UUID.randomUUID()
				+ "\",\"UniqueId\":\"test-device\"}");
		waitFor(() -> installations("GET", null).getJSONArray("results").length() >= 2);
		// The plus icon means no profile; after adding, it becomes minus.
		assertEquals(R.drawable.plus, resId(bothFragment().ivProfile));

		openSheet();
		fill("alice", "hello there", "27");
		// The female button makes is_male 0.
		sheet.findViewById(R.id.btFemale).performClick();
		sheet.findViewById(R.id.btAddMyProfile).performClick();
		waitFor(() -> Global.getIsLogin(app));

		ParseObject row = rows("alice").get(0);
		assertEquals("hello there", row.getString("comment"));
		assertEquals(27, row.getInt("age"));
		assertEquals(0, row.getInt("is_male"));
		assertEquals(0, row.getInt("popularity"));
		// Country and location come from the device defaults: United States and the simulated GPS
		// position.
		assertEquals("United States", row.getString("country"));
		assertEquals("US", row.getString("code"));
		assertEquals(LAT, row.getParseGeoPoint("currentlocation").getLatitude(), 1e-6);
		assertNotNull(row.getDate("last_time_connected_new"));
		assertEquals("0001-01-01 00:00:00", row.getString("all_list_purchased_date"));
		assertEquals("0001-01-01 00:00:00", row.getString("popular_purchased_date"));
		assertEquals(row.getObjectId(), Global.getUserId(app));
		assertEquals("alice", Global.getUsername(app));
		assertEquals("27", Global.getAge(app));
		assertFalse(Global.getisMale(app));
		assertEquals(R.drawable.minus, resId(bothFragment().ivProfile));

		// the preference dialog, the refreshed list and Installationcloud
		Dialog pref = ShadowDialog.getLatestDialog();
		assertNotNull(pref.findViewById(R.id.btnSKIP));
		assertTrue(pref.isShowing());
		// Stops before the footer row and succeeds once alice appears in the refreshed list.
		waitFor(() -> {
			for (int i = 0; i < adapter().getCount() - 1; i++) {
				TextView title = row(i).findViewById(R.id.tvTitle);
				if (title != null && "alice".contentEquals(title.getText()))
					return true;
			}
			return false;
		});
		String self = ParseInstallation.getCurrentInstallation().getObjectId();
		waitFor(() -> installations("GET", null).getJSONArray("results").length() == 1);
		JSONObject mine = installations("GET", null).getJSONArray("results").getJSONObject(0);
		assertEquals(self, mine.getString("objectId"));
		// The surviving installation is linked to the new row through UserId.
		waitFor(() -> row.getObjectId().equals(installations("GET", null).getJSONArray("results")
				.getJSONObject(0).optString("UserId")));
		// the push attempt was made (the server refuses push from a client)
		assertFalse(ShadowLog.getLogsForTag("Send push users").isEmpty());
		pref.findViewById(R.id.btnSKIP).performClick();
		// The idle gives the dismissal time to take effect before isShowing is checked.
		idle(1000);
		assertFalse(pref.isShowing());
	}

	@Test
	public void updateProfile() throws Exception {
		// login stores bob with age 30 and his comment, which prefill the sheet.
		ParseObject me = login("bob");
		seedUser("carol", 25, false, 0, LAT, LNG);
		seedPopular();
		launch();
		waitForList();
		openSheet();
		assertEquals("bob", ((EditText) sheet.findViewById(R.id.etUserName)).getText().toString());
		assertEquals("comment of bob", ((EditText) sheet.findViewById(R.id.etComment)).getText().toString());
		assertEquals("30", ((EditText) sheet.findViewById(R.id.etAge)).getText().toString());
		fill("bob", "new words", "31");
		sheet.findViewById(R.id.btUpdateMyProfile).performClick();
		// fetch refreshes me, so the getters below read the server's values.
		waitFor(() -> me.fetch().getInt("age") == 31);
		assertEquals("new words", me.getString("comment"));

		openSheet();
		// Renaming to an existing name is refused after the lookup, and the username stays bob.
		fill("carol", "mine now", "31");
		sheet.findViewById(R.id.btUpdateMyProfile).performClick();
		waitFor(() -> "User already available".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("bob", me.fetch().getString("username"));

		openSheet();
		fill("robert", "renamed", "32");
		sheet.findViewById(R.id.btUpdateMyProfile).performClick();
		waitFor(() -> "robert".equals(me.fetch().getString("username")));
		assertEquals(32, me.getInt("age"));
		assertEquals("robert", Global.getUsername(app));

		// a rename, then Home at once: its push lookup returns after the screen has changed
		waitFor(() -> ShadowLog.getLogsForTag("Send push users").size() == 2);
		// The two earlier successful updates logged one push each; this rename will log the third.
		openSheet();
		fill("robert2", "renamed", "33");
		sheet.findViewById(R.id.btUpdateMyProfile).performClick();
		// one main-thread task at a time, so that Home opens right after sendPush starts its lookup
		for (long end = System.currentTimeMillis() + 20000; ShadowLog.getLogsForTag("Male").size() < 3
				&& System.currentTimeMillis() < end; Thread.sleep(2))
			shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		openFromMenu("Home");
		// The third push log shows the lookup finished after the screen change, and the rename was
		// saved.
		waitFor(() -> ShadowLog.getLogsForTag("Send push users").size() == 3);
		assertEquals("robert2", me.fetch().getString("username"));
	}

	/** The side menu's Settings item: with no profile the screen opens the profile sheet. */
	private Dialog openSettings() {
		// Child 0 of the reside menu is taken as the item container; any item titled Settings is
		// clicked.
		android.view.ViewGroup menu = (android.view.ViewGroup) KActivity.resideMenu.getChildAt(0);
		for (int i = 0; i < menu.getChildCount(); i++)
			if ("Settings".equals(((com.special.ResideMenu.ResideMenuItem) menu.getChildAt(i)).getTitle()))
				menu.getChildAt(i).performClick();
		idle(500);
		sheet = ShadowDialog.getLatestDialog();
		// With no stored profile, Settings opens the add sheet.
		assertTrue(sheet.isShowing());
		assertNotNull(sheet.findViewById(R.id.btAddMyProfile));
		return sheet;
	}

	@Test
	public void deleteProfile() throws Exception {
		login("dave");
		seedPopular();
		launch();
		waitForList();
		// Minus means a stored login.
		assertEquals(R.drawable.minus, resId(bothFragment().ivProfile));
		openSheet();
		sheet.findViewById(R.id.btDeleteProfile).performClick();
		waitFor(() -> !Global.getIsLogin(app));
		assertEquals(0, rows("dave").size());
		// Deletion clears the user id to an empty string.
		assertEquals("", Global.getUserId(app));
		assertEquals(R.drawable.plus, resId(bothFragment().ivProfile));
		// the Settings screen opens its sheet and its Notifications tab still works
		openSettings().dismiss();
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		idle(500);
		assertNotNull(activity.findViewById(R.id.notification_rangebar));
	}

	/** Serves one picked image: its file path in the DATA column and its bytes as the stream. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test can set it before the provider, created by Robolectric, is queried.
		 */
		static File file;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns only the DATA column, holding the file's absolute path, whatever projection
			// is asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { file.getAbsolutePath() });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * A 40x30 bitmap in one colour.
	 */
	private static Bitmap picture(int color) {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	private byte[] photoOf(ParseObject row) throws Exception {
		// fetch reads the latest profile_url; a missing photo fails the assertion.
		ParseFile file = row.fetch().getParseFile("profile_url");
		assertNotNull(file);
		return file.getData();
	}

	@Test
	public void photoFromGalleryAndCamera() throws Exception {
		// The picked image is a PNG in a temporary file.
		Gallery.file = File.createTempFile("pick", ".png");
		Gallery.file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(Gallery.file)) {
			picture(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The authority matches the content URI returned as the pick result.
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		seedPopular();
		launch();
		waitForList();
		openSheet();
		fill("erin", "", "33");
		ImageView pic = sheet.findViewById(R.id.ivProfilePic);
		pic.performClick();
		// The choice dialog's gallery item starts an ACTION_PICK for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_gallery).performClick();
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, asked.getAction());
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery.test/images/1")));
		assertNotNull(pic.getDrawable());
		sheet.findViewById(R.id.btAddMyProfile).performClick();
		waitFor(() -> Global.getIsLogin(app));
		ParseObject me = rows("erin").get(0);
		byte[] jpeg = photoOf(me);
		// Although the pick was a PNG, the saved photo starts with the JPEG marker.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);

		// reopening the sheet loads the saved photo
		openSheet();
		pic = sheet.findViewById(R.id.ivProfilePic);
		// A final copy for the lambda, since pic is reassigned below.
		ImageView shown = pic;
		// Waits for a bitmap not built from the btnphoto placeholder resource, that is, one loaded
		// from the saved photo.
		waitFor(() -> shown.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& shadowOf(shown.getDrawable()).getCreatedFromResId() != R.drawable.btnphoto);
		Bitmap loaded = ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap();
		// The loaded photo keeps the picked 40x30 size.
		assertEquals(40, loaded.getWidth());
		assertEquals(30, loaded.getHeight());

		// a camera picture replaces it on update
		pic.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_camera).performClick();
		asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
		// The camera result carries its bitmap in the "data" extra.
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
				new Intent().putExtra("data", picture(Color.BLUE)));
		// A new upload gets a new URL, so the wait below watches for it to change.
		String before = me.getParseFile("profile_url").getUrl();
		sheet.findViewById(R.id.btUpdateMyProfile).performClick();
		waitFor(() -> !before.equals(me.fetch().getParseFile("profile_url").getUrl()));
		jpeg = photoOf(me);
		assertEquals((byte) 0xD8, jpeg[1]);
		// The saved camera photo decodes 200 pixels wide from a 40-pixel-wide picture.
		assertEquals(200, android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
	}

	/**
	 * The sheet starts the picker with a plain startActivity; the picker is built from that
	 * intent, filtered by the search text, and the row whose name matches is clicked, which must
	 * finish the picker.
	 */
	private void pickCountry(String search, String name) {
		Intent asked = shadowOf(activity).getNextStartedActivity();
		assertEquals(CountryPickerActivity.class.getName(), asked.getComponent().getClassName());
		CountryPickerActivity picker = Robolectric.buildActivity(CountryPickerActivity.class, asked)
				.setup().get();
		((EditText) picker.findViewById(R.id.etSearch)).setText(search);
		ListView list = picker.findViewById(R.id.country_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each filtered row is built with getView to read its name.
			android.view.View v = list.getAdapter().getView(i, null, list);
			if (name.contentEquals(((TextView) v.findViewById(R.id.country_row_name)).getText())) {
				list.performItemClick(v, i, i);
				break;
			}
		}
		assertTrue(picker.isFinishing());
	}

	@Test
	public void countryPicker() throws Exception {
		seedPopular();
		launch();
		waitForList();
		openSheet();
		fill("frank", "", "44");
		EditText country = sheet.findViewById(R.id.etCountry);
		assertEquals("United States", country.getText().toString());
		country.performClick();
		pickCountry("fra", "France");
		// The home-screen sheet is checked only after a pause and resume of the activity, once the
		// picked country is shown.
		controller.pause().resume();
		assertEquals("France", country.getText().toString());
		assertEquals(R.drawable.fr, resId(sheet.findViewById(R.id.ivCountry)));
		sheet.findViewById(R.id.btAddMyProfile).performClick();
		waitFor(() -> Global.getIsLogin(app));
		ParseObject row = rows("frank").get(0);
		assertEquals("France", row.getString("country"));
		assertEquals("FR", row.getString("code"));

		// a pick in the update sheet is saved with a new name too
		openSheet();
		fill("frankie", "", "44");
		sheet.findViewById(R.id.etCountry).performClick();
		pickCountry("germ", "Germany");
		controller.pause().resume();
		sheet.findViewById(R.id.btUpdateMyProfile).performClick();
		waitFor(() -> "frankie".equals(row.fetch().getString("username")));
		assertEquals("Germany", row.getString("country"));
		assertEquals("DE", row.getString("code"));
	}

	@Test
	public void settingsSheetRejectsBadAgeAndReportsFailedLookup() throws Exception {
		seedPopular();
		launch();
		waitForList();
		openSettings();
		// A non-numeric age gets the same alert as an empty one, and the sheet stays open.
		fill("gina", "", "2x");
		sheet.findViewById(R.id.btAddMyProfile).performClick();
		assertEquals("Enter age", alertMessage());
		assertTrue(sheet.isShowing());

		// Offline, the name lookup fails: an Error toast, the progress dialog dismissed and no
		// login stored.
		com.parse.ParseTestReset.offline(app);
		fill("gina", "", "29");
		sheet.findViewById(R.id.btAddMyProfile).performClick();
		waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(Global.getIsLogin(app));
	}

	@Test
	public void settingsSheetSavesPickedCountry() throws Exception {
		seedPopular();
		launch();
		waitForList();
		openSettings();
		fill("gina", "", "29");
		sheet.findViewById(R.id.etCountry).performClick();
		// This test goes straight from the pick to saving, without the pause and resume used in
		// countryPicker.
		pickCountry("germ", "Germany");
		sheet.findViewById(R.id.btAddMyProfile).performClick();
		waitFor(() -> Global.getIsLogin(app));
		ParseObject row = rows("gina").get(0);
		assertEquals("Germany", row.getString("country"));
		assertEquals("DE", row.getString("code"));
	}
}
