package com.dortaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dortaren.model.Global;
import com.dortaren.service.LocationUpdateService;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/** Started through its Intent, the service writes the device location to the user's row. */
public class LocationUpdateServiceTest extends AppTestBase {

	/** Reads a private JDK field (java.util is not open to reflection here). */
	private static Object read(Object o, Class<?> c, String name) throws Exception {
		// Unsafe reads the field by offset, which module access checks do not block.
		Field uf = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		uf.setAccessible(true);
		sun.misc.Unsafe u = (sun.misc.Unsafe) uf.get(null);
		Field f = c.getDeclaredField(name);
		long off = u.objectFieldOffset(f);
		// A long is read as a primitive; everything else is read as an object reference.
		return f.getType() == long.class ? (Object) u.getLong(o, off) : u.getObject(o, off);
	}

	/** A cancelled Timer takes no more tasks. */
	private static boolean cancelled(Timer timer) {
		try {
			// The 600000 ms delay keeps the probe task from ever running during the test.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 600000);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	@Test
	public void startedServiceWritesLocationAndRepeatsEvery30s() throws Exception {
		// Seeded at 10,10 so latitude above 40 can only come from the service writing the device
		// location.
		ParseObject me = seedUser("me", 25, true, 0, 10, 10);
		Global.setLoginInfo(app, true, me.getObjectId(), "me", "hi", "25", true);
		// the Intent KActivity starts it with, resolved through the manifest
		Intent started = new Intent(app, LocationUpdateService.class);
		// Resolves only if the manifest declares the service.
		assertNotNull(app.getPackageManager().resolveService(started, 0));

		ServiceController<LocationUpdateService> controller = Robolectric
				.buildService(LocationUpdateService.class, started).create().startCommand(0, 1);
		LocationUpdateService service = controller.get();
		Field timerField = LocationUpdateService.class.getDeclaredField("locationTimer");
		timerField.setAccessible(true);
		Timer timer = (Timer) timerField.get(service);
		try {
			waitFor(() -> ParseQuery.getQuery("KUsers").get(me.getObjectId())
					.getParseGeoPoint("currentlocation").getLatitude() > 40);
			ParseGeoPoint at = ParseQuery.getQuery("KUsers").get(me.getObjectId())
					.getParseGeoPoint("currentlocation");
			assertEquals(LAT, at.getLatitude(), 1e-6);
			assertEquals(LNG, at.getLongitude(), 1e-6);

			// the tick stays queued with its 30 s period (negative: fixed delay)
			Object queue = read(timer, Timer.class, "queue");
			// Timer's task queue is a heap kept from index 1, so element 1 is the next task due.
			Object task = ((Object[]) read(queue, queue.getClass(), "queue"))[1];
			// Timer.schedule with a period stores it negated; -30000 means a fixed delay of 30 s.
			assertEquals(-30000L, read(task, java.util.TimerTask.class, "period"));

			// a second start replaces the timer; destroying the service ends the new one
			controller.startCommand(0, 2);
			Timer second = (Timer) timerField.get(service);
			assertTrue(second != timer && cancelled(timer));
			assertFalse(cancelled(second));
			controller.destroy();
			assertTrue(cancelled(second));
		} finally {
			timer.cancel();
			((Timer) timerField.get(service)).cancel();
		}
	}
}
