/*
 * Turns a push broadcast about a new user into a local notification when that user fits the stored
 * notification filters. onReceive acts only on the UPDATE_STATUS action, and only while the login
 * and notification flags in Global are set. It then reads the device position from GPSTracker,
 * parses the JSON payload from the com.parse.Data extra, and checks distance, gender and age in
 * that order, stopping at the first check that fails. Only when all three pass does it call
 * showNotificationMessage, which posts the notification and briefly wakes the screen.
 */
package com.dortaren;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dortaren.model.Global;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link BroadcastReceiver} which handles incoming push broadcasts.
 * Shows a notification when a new user matching the notification preferences is nearby.
 */
public class MyCustomReceiver extends BroadcastReceiver {

    private static final String TAG = "MyCustomReceiver";
    GPSTracker gps;
    double latitude, longitude;
    Intent parseIntent;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only JSONException is caught. A payload that is not valid JSON, or lacks latitude,
        // longitude, gender, age or name, is logged and no notification is shown.
        try {
            Log.e("", "in Custome Reciever");
            if (intent == null) {
                Log.d(TAG, "Receiver intent null");
            } else {
                String action = intent.getAction();
                Log.d(TAG, "got action " + action);
                if (action.equals("UPDATE_STATUS")) {

                    boolean boolLogin = Global.getIsLogin(context);
                    if (boolLogin) {
                        boolean boolNoti = Global.getIsNotification(context);
                        if (boolNoti) {

                            // A new GPSTracker gives the current position on each broadcast. Its
                            // coordinates are copied into the fields and then into a Location for
                            // distanceTo.
                            gps = new GPSTracker(context);
                            latitude = gps.getLatitude();
                            longitude = gps.getLongitude();

                            JSONObject msgAlert = new JSONObject(intent.getExtras().getString("com.parse.Data"));

                            Log.e("msgAlert", "msgAlert is :" + msgAlert);

                            double lati = msgAlert.getDouble("latitude");
                            double longi = msgAlert.getDouble("longitude");

                            //get location from mobile
                            Location selected_location = new Location("CurrentLocation");
                            selected_location.setLatitude(latitude);
                            selected_location.setLongitude(longitude);

                            //set the value of nearlatitude,nearlongitude
                            Location near_locations = new Location("NewUserLocation");
                            near_locations.setLatitude(lati);
                            near_locations.setLongitude(longi);

                            // distanceTo returns metres; 1609.344 m make a mile.
                            double distance = selected_location.distanceTo(near_locations) / 1609.344;
                            // The notification search distance, in miles as the fragment shows it.
                            double notification = Global.getNotificationSearchDist(context);

                            Log.e("distance", "distance is :" + distance);
                            Log.e("notification", "notification is :" + notification);

                            // The check is strict, so a user exactly at the search distance is
                            // skipped. Example: 3218.688 m divides to 2.0 miles, and with a stored
                            // distance of 20 the test 20 > 2.0 passes.
                            if (notification > distance) {
                                boolean boolGenderCheck = false;
                                String gender = msgAlert.getString("gender");

                                // Gender "1" is tested against the men preference, and any other
                                // value falls to the women preference.
                                if (gender.equalsIgnoreCase("1")) {
                                    boolGenderCheck = Global.getIsNotificationMen(context);
                                } else {
                                    boolGenderCheck = Global.getIsNotificationWomen(context);
                                }

                                if (boolGenderCheck) {
                                    int Age = msgAlert.getInt("age");
                                    // When no range is stored, the defaults 18 and 28 apply, so a
                                    // 28-year-old passes and a 29-year-old does not.
                                    int minAge = Global.getNotificationMinAge(context, 18);
                                    int maxAge = Global.getNotificationMaxAge(context, 28);

                                    // Both bounds are inclusive, as the range shown and as
                                    // BothFragment.sendPush picks the users it pushes to.
                                    if (Age >= minAge && Age <= maxAge) {
                                        String title = msgAlert.getString("name");
                                        parseIntent = intent;
                                        showNotificationMessage(context, title, "New user found in your range.");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, "JSONException: " + e.getMessage());
        }
    }

    private void showNotificationMessage(Context context, String title,
                                         String msgText) {

        // Tapping the notification opens KActivity. The PendingIntent uses request code 0 with
        // FLAG_UPDATE_CURRENT, so each call reuses and updates the same pending intent.
        Intent notificationIntent = new Intent(context, KActivity.class);

        PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentTitle(title).setStyle(new NotificationCompat.BigTextStyle().bigText(msgText)).setContentText(msgText).setSmallIcon(R.drawable.appicon).setAutoCancel(true);
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(uri);
        builder.setContentIntent(pIntent);
        Notification notification = builder.build();
        // Assigning flags replaces whatever the builder set. Auto-cancel is kept, and
        // FLAG_INSISTENT makes the sound repeat until the notification is cancelled or the
        // notification window is opened.
        notification.flags = Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 means a new match replaces the notification already shown instead of
        // adding a second one.
        mNotificationManager.notify(1, notification);

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP with FULL_WAKE_LOCK turns the screen on when the lock is acquired.
        // The lock is held until the timer task below releases it.
        final PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "GCM_PUSH");
        mWakelock.acquire();

        // Put the device to sleep a certain amount of time after the acquire
        final Timer putDeviceToSleep = new Timer();
        TimerTask tsk = new TimerTask() {
            public void run() {
                mWakelock.release();
                putDeviceToSleep.cancel();
            }
        };
        // The wake lock is released after 5 seconds on the Timer's thread, which then ends.
        int fiveSecInMillisec = 5 * 1000;
        putDeviceToSleep.schedule(tsk, fiveSecInMillisec);
    }
}
