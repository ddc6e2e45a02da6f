/*
 * Keeps the logged-in session in the UserInfo preferences (username, userid, access token) and
 * keeps Registry.apiClient in step with it. login hands a user to the client, then stores the
 * credentials on a background thread and registers for push notifications. restoreLogin reads the
 * credentials back into the client on a later start. logout clears them and ends the session on
 * the client and the push registration. Each returns whether its client call completed without
 * throwing.
 */
package com.obrotia.android.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.notification.GoogleCloudMessagingHelper;
import com.obrotia.api.objects.datamodel.SuContactUser;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;

public class UserInfoHelper {
    private static final String TAG = UserInfoHelper.class.getSimpleName();

    public static boolean restoreLogin(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String username = preferences.getString("username", null);
        String access_token = preferences.getString("access_token_key", null);
        // A missing userid reads as 0, which passes the >= 0 check, so only a missing username or
        // token prevents the restore.
        int userid = preferences.getInt("userid", 0);
        boolean loggedIn = false;

        if (username != null && userid >= 0 && access_token != null) {
            try {
                Registry.apiClient.loginWithSession(username, userid, access_token);
                loggedIn = true;
            } catch (Exception ex) {
                SuLog.logWarningWithTrace(TAG, ex.getMessage(), ex);
            }
        }

        return loggedIn;
    }

    public static boolean login(final Context context, final SuContactUser user) {
        boolean loggedIn = false;

        // A second login for the user already signed in succeeds without doing anything. A
        // different user throws IllegalStateException, so callers must log out first.
        if (Registry.apiClient.loggedInUser != null) {
            if (isSameUser(Registry.apiClient.loggedInUser, user)) {
                return true;
            } else
                throw new IllegalStateException("already logged in");
        }

        try {
            Registry.apiClient.loginUser(user);
            loggedIn = true;
        } catch (Exception ex) {
            SuLog.logWarningWithTrace(TAG, "Error during login", ex);
        }

        if (loggedIn == true) {
            // The credentials are written with commit on the background thread, so the push
            // registration below does not wait for them and may run first.
            SUApp.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences.Editor editor = SUApp.getInstance().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit();
                    editor.putString("username", user.username);
                    editor.putInt("userid", user.userId);
                    editor.putString("access_token_key", user.credentials.key);
                    editor.commit();
                    SuLog.debug(TAG, "login successed");
                }
            });
            // Registers this device for the user's push notifications.
            GoogleCloudMessagingHelper.registerNotificationService(context.getApplicationContext());
        }

        return loggedIn;
    }

    public static boolean logout(final Context context, SuRequestObserverAndroid<SuDataModelSuccess> observer) {
        boolean loggedOut = false;

        // Preferences are cleared even when no user is logged in, and in that case the method
        // returns false.
        SUApp.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = SUApp.getInstance().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit();
                editor.remove("username");
                editor.remove("userid");
                editor.remove("access_token_key");
                editor.commit();
            }
        });

        if (Registry.apiClient.loggedInUser != null) {
            try {
                // The registration id is read before the finally block clears the token.
                Registry.apiClient.logout(observer, GoogleCloudMessagingHelper.getRegistrationId(context));
                loggedOut = true;
            } catch (Exception ex) {
                Registry.apiClient.loggedInUser = null;    // always logout client side
                SuLog.logWarningWithTrace(TAG, "Error during logout", ex);
            } finally {
                GoogleCloudMessagingHelper.clearRegistrationToken(context);
            }
        }

        return loggedOut;
    }

    private static boolean isSameUser(SuContactUser lhs, SuContactUser rhs) {
        if (lhs != null) {
            // The same reference, including both null, is a match. Otherwise both users must share
            // a nonzero userId, so two distinct users with id 0 never match.
            return lhs == rhs ? true : (rhs == null ? false : lhs.userId == rhs.userId && lhs.userId != 0);
        } else {
            return rhs == null;
        }
    }

}
