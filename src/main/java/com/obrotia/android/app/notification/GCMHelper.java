package com.obrotia.android.app.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.objects.datamodel.SuAccount;

import java.io.IOException;

/**
 * All methods related to GCM happen here.
 */
public final class GCMHelper {

    static final String TAG = GCMHelper.class.getSimpleName();

    /**** GCM Registration on User Login ****/

    /**
     * Selects a Google account and continues the registration from its callback.
     * @param context
     */
    public static void registerService(Context context) {
        SuLog.log(false, TAG, "registerNotificationService");
        GoogleAccountSelector.selectAccount(context, new GoogleAccountCallback(context));
    }

    /**
     * Starts SURemoteService with the pull action and the current user's name, id and access token
     * key. Any exception, such as no current user or no token, is only logged, so callers never
     * see a failure.
     */
    static void pullRegistration(Context pullContext) {
        SuLog.log(false, TAG, "doPullRegistration");

        try {
            SuAccount user = Registry.store.currentUser;

            Intent intent = new Intent(pullContext, SURemoteService.class);
            intent.putExtra("username", user.username);
            intent.putExtra("userid", user.userId);
            intent.putExtra("access_token_key", user.accessToken.key);

            intent.setAction("com.obrotia.android.app.ACTION_PULL_REFERRALS");

            pullContext.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "doPullRegistration Exception: " + e.getMessage());
        }
    }

    /**** Direct GCM Registration/Unregistration ****/

    /**
     * Register with GCM automatically if not already registered.
     * @param context
     */
    public static void register(Context context) {
        // Requests a new registration whenever getRegistrationId returns "", which covers both no
        // stored id and an id from another app version.
        SuLog.log(false, TAG, "register");

        // Don't register at all if not logged in.
        if (!Registry.store.isLoggedIn()) {
            SuLog.log(false, TAG, "*** Not logged in. Exiting GCM registration.");
            return;
        }

        // Check GCM registration
        String registrationId = getRegistrationId(context);
        SuLog.log(false, TAG, "*** registrationId: " + registrationId);

        // If we don't have a registration id, then we're not registered with GCM.
        if (registrationId.isEmpty())
            registerInBackground(context);
        else
            SuLog.log(false, TAG, "*** *** Already registered! Continuing..");

    }

    /**
     * Asks GCM to unregister. IOException reaches the caller; on success the stored registration id
     * and version are removed from the preferences.
     */
    public static void unregister(Context context) throws IOException {
        SuLog.log(false, TAG, "unregister");
        GoogleCloudMessaging.getInstance(context).unregister();
        getPreferences(context).edit().remove("registrationId").remove("appVersion").commit();
    }

    /**
     * Returns "" when there is no stored id or the stored version differs from the installed
     * versionCode. Callers treat "" as not registered.
     */
    public static String getRegistrationId(Context context) {
        SuLog.log(false, TAG, "getRegistrationId");

        SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString("registrationId", "");

        if (registrationId.isEmpty()) {
            SuLog.log(false, TAG, "*** Registration not found.");
            return "";
        }

        // A stored ID is only valid for the app version it was registered with
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);

        if (registeredVersion != currentVersion) {
            SuLog.log(false, TAG, "*** App version changed: " + registeredVersion + " | " + currentVersion);
            return "";
        }

        return registrationId;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("pref.gcm", Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        // NameNotFoundException is wrapped in an unchecked exception so callers need no handling.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private static void registerInBackground(Context context) {
        SuLog.log(false, TAG, "registerInBackground");

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

        new RegisterTask(gcm, context).execute();
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param registrationId registration ID
     */
    static void storeRegistrationId(Context context, String registrationId) {
        final SharedPreferences prefs = getPreferences(context);
        int appVersion = getAppVersion(context);

        SuLog.log(false, TAG, "storeRegistrationId: " + registrationId + " on appVersion: " + appVersion);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("appVersion", appVersion);
        editor.putString("registrationId", registrationId);
        // commit() writes synchronously. Its success result is ignored.
        editor.commit();
    }
}
