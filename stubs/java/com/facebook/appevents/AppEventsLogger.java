// Stand-in for the Facebook Android SDK's com.facebook.appevents.AppEventsLogger (app-event reporting cannot reach Facebook here).
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Application application) {
        if (application == null) {
            throw new IllegalArgumentException("application must not be null");
        }
        Log.d(TAG, "activateApp: " + application.getPackageName());
    }
}
