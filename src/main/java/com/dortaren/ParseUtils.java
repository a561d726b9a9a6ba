/*
 * Static helpers that connect the app to a Parse server and register this device for push.
 * registerParse must run before registerDevice, because the installation that registerDevice saves
 * needs an initialized Parse client.
 */
package com.dortaren;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

public class ParseUtils {

    private static String TAG = ParseUtils.class.getSimpleName();

    public static void verifyParseConfiguration(Context context) {
        // If either ID is empty, a toast is shown and the context is cast to Activity and
        // finished, so callers must pass an Activity.
        if (TextUtils.isEmpty("YOUR_PARSE_APPLICATION_ID")
                || TextUtils.isEmpty("YOUR_PARSE_CLIENT_KEY")) {
            Toast.makeText(context,
                    "Please configure your Parse Application ID and Client Key in "
                            + "AppConfig.java", Toast.LENGTH_LONG).show();

            ((Activity) context).finish();
        }
    }

    public static void registerParse(Context context) {
        // The server address is a setting: R.string.parse_server_url.
        Parse.initialize(new Parse.Configuration.Builder(context)
                .applicationId("YOUR_PARSE_APPLICATION_ID")
                .clientKey("YOUR_PARSE_CLIENT_KEY")
                .server(context.getString(R.string.parse_server_url))
                .build());

        // The installation save and the channel subscription both run in the background. Only the
        // subscription reports its outcome, through the callback's log.
        ParseInstallation.getCurrentInstallation().saveInBackground();

        ParsePush.subscribeInBackground("KUsernames", new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null)
                    Log.e(TAG, "Successfully subscribed to Parse!");
                else
                    Log.e(TAG, "Failed to subscribe to Parse", e);
            }
        });
    }
    public static void registerDevice(Context context){

        // The ANDROID_ID value is put on the current installation under UniqueId and saved
        // asynchronously, with no callback to report failure.
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.e("LOG", "android id >>"+android_id);
        ParseInstallation installation=ParseInstallation.getCurrentInstallation();
        installation.put("UniqueId", android_id);
        installation.saveInBackground();

    };
}
