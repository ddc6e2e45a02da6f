/*
 * Chooses a Google account name for GCM and remembers it in the "pref.gcm" preferences. A stored
 * name is returned at once; otherwise the first Google account on the device is stored and
 * returned. The answer goes through AccountCallback, and a null callback is allowed.
 */
package com.obrotia.android.app.notification;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obrotia.android.app.util.SuLog;

public class GoogleAccountSelector {
  private static final String TAG = GoogleAccountSelector.class.getSimpleName();

  public interface AccountCallback {
    void onNoAccount();

    void onAccount(String account);
  }

  public static void requestAccount(Context context, AccountCallback callback) {
    SuLog.infoIf(false, TAG, "getAccount");
    String token = getStoredAccountName(context);
    // With no name stored, accounts[0] is picked. Later calls reuse that stored name even if the
    // device accounts change.
    if (token == null) {
      Account accounts[] = AccountManager.get(context).getAccountsByType("com.google");
      if (accounts == null || accounts.length == 0) {
        if (callback != null) {
          callback.onNoAccount();
        }
        return;
      }
      if (accounts.length > 0) {
        storeAccountName(context, accounts[0].name);
        if (callback != null) {
          callback.onAccount(accounts[0].name);
        }
      }
    } else {
      if (callback != null) {
        callback.onAccount(token);
      }
    }
  }

  private static String getStoredAccountName(Context context) {
    SharedPreferences store = context.getSharedPreferences("pref.gcm", 0);
    String token = null;
    try {
      token = store.getString("accountName", null);
    } catch (ClassCastException e) {
      Log.w(TAG, Log.getStackTraceString(e));
    }
    return token;
  }

  private static void storeAccountName(Context context, String token) {
    SharedPreferences store = context.getSharedPreferences("pref.gcm", 0);
    SharedPreferences.Editor editor = store.edit();
    editor.putString("accountName", token);
    editor.commit();
  }
}
