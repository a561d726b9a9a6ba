/*
 * Tests for the push receiver's filter, run by sending the same broadcast a Parse push delivers on
 * the "KUsernames" channel, with JSON describing a new user. Before each push the test sets Global
 * preferences: login state, notification distance, age range, the men and women switches and the
 * master switch. Whether a notification titled with the user's name appears shows whether the
 * receiver accepted the user.
 */
package com.dortaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dortaren.model.Global;

import org.junit.Test;

/** The push broadcast reaches the manifest-registered MyCustomReceiver. */
public class PushReceiverTest extends AppTestBase {

	/** 1 degree of latitude is about 69 miles here: 0.58 is about 40 miles (64 km). */
	private static final double NEAR = 0.58, FAR = 0.75;

	private NotificationManager nm() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Sends the broadcast a push gives and returns the title it notified, or null. */
	private String push(String data) {
		// Earlier notifications are cancelled first, so the notification read below can only come
		// from this broadcast.
		nm().cancelAll();
		app.sendBroadcast(new Intent("UPDATE_STATUS").setPackage(app.getPackageName())
				.putExtra("com.parse.Channel", "KUsernames").putExtra("com.parse.Data", data));
		// The broadcast is delivered on the main looper, so the looper must run before any
		// notification can be seen.
		idle(100);
		if (shadowOf(nm()).getAllNotifications().isEmpty())
			return null;
		Notification n = shadowOf(nm()).getAllNotifications().get(0);
		// String.valueOf gives "null" rather than null when the title extra is missing.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	private static String user(double dLat, String gender, int age) {
		// Only the latitude is offset, so the user is dLat degrees due north of the device's
		// position.
		return "{\"name\":\"kimmy\",\"latitude\":" + (LAT + dLat) + ",\"longitude\":" + LNG
				+ ",\"gender\":\"" + gender + "\",\"age\":" + age + "}";
	}

	@Test
	public void nearbyNewUserInPreferencesIsNotified() {
		Global.setLoginInfo(app, true, "me", "me", "hi", "25", true);
		// NEAR is about 40 miles and FAR about 52 miles (0.75 × 69), so with a 45-mile limit NEAR
		// passes and FAR fails.
		Global.setNotificationSearchDist(app, 45);
		// The Discover distance of 20 is smaller than NEAR's 40 miles, yet the user is still
		// notified, so the receiver uses the notification distance, not the Discover one.
		Global.setDiscoverSearchDist(app, 20);
		Global.setNotificationMinAge(app, 18);
		Global.setNotificationMaxAge(app, 28);

		assertEquals("kimmy", push(user(NEAR, "1", 25)));
		// both ends of the range shown, 18 - 28, are in it
		assertEquals("kimmy", push(user(NEAR, "0", 18)));
		assertEquals("kimmy", push(user(NEAR, "1", 28)));
	}

	@Test
	public void eachFailedRuleGivesNoNotification() {
		Global.setLoginInfo(app, true, "me", "me", "hi", "25", true);
		Global.setNotificationSearchDist(app, 45);
		Global.setNotificationMinAge(app, 18);
		Global.setNotificationMaxAge(app, 28);
		// An offset of 0.01° is under a mile, so this baseline push passes every rule before each
		// rule is broken one at a time.
		assertEquals("kimmy", push(user(0.01, "1", 25)));

		assertEquals(null, push(user(FAR, "1", 25)));
		// Ages 17 and 29 fall just outside the 18 to 28 range.
		assertEquals(null, push(user(0.01, "1", 17)));
		assertEquals(null, push(user(0.01, "1", 29)));
		// A payload with no age field produces no notification.
		assertEquals(null, push("{\"name\":\"kimmy\",\"latitude\":" + LAT + ",\"longitude\":" + LNG
				+ ",\"gender\":\"1\"}"));

		// With the men switch off, gender "1" is dropped and "0" still passes, so "1" is filtered
		// by the men switch and "0" by the women switch.
		Global.setIsNotificationMen(app, false);
		assertEquals(null, push(user(0.01, "1", 25)));
		assertEquals("kimmy", push(user(0.01, "0", 25)));
		Global.setIsNotificationWomen(app, false);
		assertEquals(null, push(user(0.01, "0", 25)));
		Global.setIsNotificationMen(app, true);

		Global.setIsNotification(app, false);
		assertEquals(null, push(user(0.01, "1", 25)));
		Global.setIsNotification(app, true);
		// Once logged out, even a push that passes every other rule gives no notification.
		Global.setLoginInfo(app, false, "", "", "", "0", false);
		assertEquals(null, push(user(0.01, "1", 25)));
	}
}
