/*
 * Runs a background service that reads the device position every 30 seconds while it runs. It
 * saves that position as a ParseGeoPoint in the currentlocation field of the KUsers record whose
 * objectId is the stored user id. onCreate publishes the service as a static Context.
 * onStartCommand loads the user id and a GPSTracker, then restarts the repeating Timer, and
 * onDestroy cancels the Timer and clears the Context. Each tick runs on the Timer's thread and
 * hands the query and save to Parse background callbacks.
 */
package com.dortaren.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.dortaren.GPSTracker;
import com.dortaren.model.Global;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocationUpdateService extends Service {

	/**
	 * Lets a client in the same process that binds to the service get the running instance
	 * directly.
	 */
	public class LocalBinder extends Binder {
		LocationUpdateService getService() {
			return LocationUpdateService.this;
		}
	}

	public static Context mContext;

	public static boolean boolService = false;

	public static int currentFualLevel = -1;

	String userObjectId;

	boolean temp = true;
	GPSTracker gps;
	double latitude = 0.0;
	double longitude = 0.0;
	/**
	 * The find callback reads this field later, so if a newer tick has replaced it by then, the
	 * newer point is saved.
	 */
	ParseGeoPoint parseGeo;
	Timer locationTimer;

	@Override
	public void onDestroy() {
		if (locationTimer != null)
			locationTimer.cancel();
		mContext = null;
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		Log.i("Service onCreate", "autoMaticService");
		// Stored statically so other code can reach a Context while the service lives; cleared
		// in onDestroy.
		mContext = LocationUpdateService.this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("Service", "Received start id " + startId + ": " + intent);

		// The system has already run onCreate before any start command, so mContext is set here.
		userObjectId = Global.getUserId(mContext);

		gps = new GPSTracker(mContext);

		// Each start command replaces the Timer, cancelling the previous one.
		startLocationTimer();
		// If the process is killed, the system recreates the service and calls this again,
		// possibly with a null intent, which reloads the user id and restarts the timer.
		return Service.START_STICKY;
	}

	private void startLocationTimer() {

		// Every 30 seconds, store the current GPS position on the user's record
		TimerTask locationTask = new TimerTask() {
			@Override
			public void run() {
				try {
					// A tick with no available fix does nothing and waits for the next run.
					if (gps.canGetLocation()) {
						latitude = gps.getLatitude();
						longitude = gps.getLongitude();
						parseGeo = new ParseGeoPoint(latitude, longitude);
						Log.e("Service latitude", "" + latitude);
						Log.e("Service longitude", "" + longitude);

						ParseQuery<ParseObject> queryP = ParseQuery
								.getQuery("KUsers");
						queryP.whereEqualTo("objectId", userObjectId);
						queryP.findInBackground(new FindCallback<ParseObject>() {
							public void done(List<ParseObject> list,
									ParseException e) {
								// Query errors are dropped silently, and an unknown id gives an
								// empty list, so nothing is saved.
								if (e == null) {
									for (ParseObject profile : list) {
										profile.put("currentlocation", parseGeo);
										profile.saveInBackground(new SaveCallback() {

											public void done(
													ParseException arg0) {

												if (arg0 != null) {
													arg0.printStackTrace();
												} else {
													Log.e("Service",
															"Update location");
												}
											}
										});
									}
								}
							}
						});
					}
				} catch (Exception e) {
					// Catching here keeps one failing tick from escaping run, which would end the
					// Timer's thread and stop all later updates.
					e.printStackTrace();
				}
			}
		};
		if (locationTimer != null)
			locationTimer.cancel();
		locationTimer = new Timer();
		// First run is immediate, then every 30000 ms; onDestroy cancels the timer.
		locationTimer.schedule(locationTask, 0, 30000);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	// This is the object that receives interactions from clients.
	private final IBinder mBinder = new LocalBinder();

}
