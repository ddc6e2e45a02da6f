// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil (Google sign-in cannot be had here).
// The account has already granted the app its scopes, so a token is handed out at once; the same account and
// scope get the same token.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {

    private static final Map<String, String> tokens = new HashMap<String, String>();

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        if (TextUtils.isEmpty(accountName)) {
            throw new IllegalArgumentException("Account name cannot be null or empty");
        }
        if (scope == null || !scope.startsWith("oauth2:")) {
            throw new GoogleAuthException("Unknown scope: " + scope);
        }
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts != null && accounts.length > 0) {
            boolean found = false;
            for (Account account : accounts) {
                found |= account.name.equals(accountName);
            }
            if (!found) {
                throw new GoogleAuthException("BadUsername");
            }
        }
        synchronized (tokens) {
            String key = accountName + " " + scope;
            String token = tokens.get(key);
            if (token == null) {
                token = "ya29." + UUID.randomUUID().toString().replace("-", "");
                tokens.put(key, token);
            }
            return token;
        }
    }
}
