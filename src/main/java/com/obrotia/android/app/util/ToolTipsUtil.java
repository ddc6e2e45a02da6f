/*
 * Tracks two one-time tooltips with boolean flags in the tooltips_preference file, and each flag
 * reads true when absent. A method returns true while its flag is true and clears the flag only
 * when markAsConsumed is true, so a caller can check without consuming. Calling with false twice
 * returns true both times; a call with true then returns true, and every later call returns false.
 */
package com.obrotia.android.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ToolTipsUtil {
    public static boolean consumeComposeTooltip(Context context, boolean markAsConsumed) {
        SharedPreferences prefs = context.getSharedPreferences("tooltips_preference", Context.MODE_PRIVATE);
        boolean showTip = prefs.getBoolean("first_time_open_tooltips_compose", true);
        if (showTip) {
            if (markAsConsumed) {
                prefs.edit().putBoolean("first_time_open_tooltips_compose", false).apply();
            }
            return true;
        } else {
            return false;
        }
    }

    public static boolean consumeActivityCenterTooltip(Context context, boolean markAsConsumed) {
        SharedPreferences prefs = context.getSharedPreferences("tooltips_preference", Context.MODE_PRIVATE);
        boolean showTip = prefs.getBoolean("first_time_open_tooltips_activity_center", true);
        if (showTip) {
            if (markAsConsumed) {
                prefs.edit().putBoolean("first_time_open_tooltips_activity_center", false).apply();
            }
            return true;
        } else {
            return false;
        }
    }
}
