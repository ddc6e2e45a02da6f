package com.obrotia.android.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the app's launches in the "apprater" preferences that RateAppDialog resets: launch_count,
 * date_firstlaunch and dontshowagain.
 */
public class AppRater {

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("launch_count", prefs.getLong("launch_count", 0) + 1);
        if (prefs.getLong("date_firstlaunch", 0) == 0) {
            editor.putLong("date_firstlaunch", System.currentTimeMillis());
        }
        editor.apply();
    }
}
