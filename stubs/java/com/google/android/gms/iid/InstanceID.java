// Stand-in for Google Play services' com.google.android.gms.iid.InstanceID (Google Cloud Messaging cannot be had
// here). The instance id and its tokens are made on the device and kept in the shared preferences
// "com.google.android.gms.appid", so the same sender and scope get the same token until it is deleted.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {

    private static final String ERROR_MAIN_THREAD = "MAIN_THREAD";

    private static final String PREFS = "com.google.android.gms.appid";
    private static final SecureRandom random = new SecureRandom();
    private static InstanceID instance;

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID(context);
        }
        return instance;
    }

    /**
     * Private here, though the library's getId() is public; it only prefixes tokens.
     */
    private synchronized String getId() {
        String id = preferences.getString("|S|id", null);
        if (id == null) {
            id = randomString(8);
            preferences.edit().putString("|S|id", id).commit();
        }
        return id;
    }

    /**
     * extras is ignored and the token is made locally, whereas the library fetches it from the GCM
     * server.
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        checkNotMainThread();
        if (TextUtils.isEmpty(authorizedEntity) || TextUtils.isEmpty(scope)) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String key = tokenKey(authorizedEntity, scope);
        String token = preferences.getString(key, null);
        if (token == null) {
            token = getId() + ":APA91b" + randomString(100);
            preferences.edit().putString(key, token).commit();
        }
        return token;
    }

    public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
        checkNotMainThread();
        preferences.edit().remove(tokenKey(authorizedEntity, scope)).commit();
    }

    public synchronized void deleteInstanceID() throws IOException {
        checkNotMainThread();
        // Clears local preferences only; the library also deletes the id on the server.
        preferences.edit().clear().commit();
    }

    private static String tokenKey(String authorizedEntity, String scope) {
        return "|T|" + authorizedEntity + "|" + scope;
    }

    private static void checkNotMainThread() throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException(ERROR_MAIN_THREAD);
        }
    }

    private static String randomString(int length) {
        final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
