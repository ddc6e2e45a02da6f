// Stand-in for the Facebook Android SDK's com.facebook.login.LoginManager (Facebook login cannot be reached here).
// A login answers as the signed-in test account below would after granting the asked-for read permissions:
// it makes a 60-day access token, makes it current and hands it to the registered callback on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {

    /** The signed-in Facebook test account the stand-in answers as. */
    public static final String TEST_USER_ID = "100000000000001";
    public static final String TEST_USER_NAME = "Facebook Test User";
    public static final String TEST_USER_EMAIL = "facebook.test.user@example.com";

    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (callbackManager == null) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (activity == null) {
            throw new FacebookException("Cannot log in without an activity");
        }
        final FacebookCallback<LoginResult> target = callback;
        HashSet<String> granted = new HashSet<String>(permissions != null ? permissions : Collections.<String>emptySet());
        granted.add("public_profile");
        final AccessToken token = new AccessToken("EAAT" + UUID.randomUUID().toString().replace("-", ""),
                TEST_USER_ID, granted, new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken.setCurrentAccessToken(token);
                if (target != null) {
                    target.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
