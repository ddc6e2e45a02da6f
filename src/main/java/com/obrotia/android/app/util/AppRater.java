package com.obrotia.android.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.obrotia.android.app.dialog.RateAppDialog;

/**
 * Counts the app's launches in the "apprater" preferences that RateAppDialog resets: launch_count,
 * date_firstlaunch and dontshowagain.
 */
public class AppRater {

    /**
     * Launches counted before a page rating offers RateAppDialog.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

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

    /**
     * Called after the user rates a page: offers RateAppDialog once the app has been launched
     * LAUNCHES_UNTIL_PROMPT times, unless the user has already rated or declined.
     */
    public static void onPageRated(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences("apprater", 0);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        if (prefs.getLong("launch_count", 0) >= LAUNCHES_UNTIL_PROMPT) {
            RateAppDialog.display(activity);
        }
    }
}
