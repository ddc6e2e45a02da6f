// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (Play services cannot be had here;
// the device is treated as having them installed and up to date).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * Any non-null context gives SUCCESS; the library checks installed services.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return context == null ? ConnectionResult.INTERNAL_ERROR : ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                return true;
            default:
                return false;
        }
    }

    /**
     * Ignores requestCode; offers only OK, whereas the library's dialog starts a fix.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services are unavailable (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
