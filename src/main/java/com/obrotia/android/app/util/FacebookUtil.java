package com.obrotia.android.app.util;

import android.text.TextUtils;

import com.facebook.AccessToken;

import java.util.Arrays;

/**
 * Facebook permissions the app asks for and checks on a Facebook access token.
 */
public class FacebookUtil {

    /**
     * Read permissions asked for at every Facebook login: the profile, the e-mail that sign-in
     * links by, and the friends list that find-friends reads.
     */
    public static final String[] PERMISSIONS = {"public_profile", "email", "user_friends"};

    /**
     * A token is valid when it exists, carries a value and has not expired.
     */
    public static boolean isTokenValid(AccessToken accessToken) {
        return accessToken != null && !TextUtils.isEmpty(accessToken.getToken()) && !accessToken.isExpired();
    }

    /**
     * True when every permission in PERMISSIONS was granted to the token.
     */
    public static boolean hasBasicPermissions(AccessToken accessToken) {
        return accessToken != null && accessToken.getPermissions().containsAll(Arrays.asList(PERMISSIONS));
    }
}
