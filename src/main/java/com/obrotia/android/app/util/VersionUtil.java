/*
 * Builds version and device details for the app. getUserAgent joins the device form, the installed
 * version name, a fixed build tag and an OEM id; the other methods read the package info and the
 * OS build values.
 */
package com.obrotia.android.app.util;

import android.content.pm.PackageManager;
import android.os.Build;

import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.data.Registry;

public class VersionUtil {
    private static final String TAG = VersionUtil.class.getSimpleName();

    /**
     * Returns a user agent String that contains OS, SU App, and device version info
     */
    public static String getUserAgent() {
        StringBuilder ua = new StringBuilder();

        // OS
        if (AndroidUtil.isTablet()) {
            ua.append("android_tablet ");
        } else {
            ua.append("android ");
        }

        // App client version
        ua.append(getVersionName())
          .append(" apk ")
          .append("2017072901")
          .append(' ');

        // OEM
        ua.append(getOemId());

        // For a phone with version name 3.1, the result reads "android 3.1 apk 2017072901 AN"
        // followed by the stored id.
        return ua.toString();
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode() {
        PackageManager packageManager = SUApp.getAppContext().getPackageManager();
        int versionCode = 0;
        try {
            versionCode =
                    packageManager.getPackageInfo(SUApp.getAppContext().getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
        }

        return versionCode;
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public static String getVersionName() {
        String versionName = "";
        try {
            versionName =
                    SUApp.getAppContext().getPackageManager().getPackageInfo(SUApp.getAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        return versionName;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSdkIntString() {
        return String.valueOf(getSdkInt());
    }

    public static String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The id is taken from AndroidUtil.getDeviceId on first use and stored, so later calls,
     * including later user agents, reuse the same value; the result always starts with AN.
     */
    private static String getOemId() {
        String installationId = Registry.apiClient.getStoredValue("PREF_OEM_ID", null);
        if (installationId == null) {
            // Not stored yet: create one and persist it
            installationId = AndroidUtil.getDeviceId();
            Registry.apiClient.putStoredValue("PREF_OEM_ID", installationId);
        }
        return "AN" + installationId;
    }

}
