package com.obrotia.android.app.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.SuLog;

/**
 * Handles the boot-up event in order to run the GCM registration service when a user is logged in.
 */
public class BootUpReceiver extends BroadcastReceiver {
  private final static String TAG = BootUpReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    SuLog.infoIf(false/* allowed */, TAG, "onReceive");
    // Registration is skipped when no user is logged in.
    if (Registry.apiClient.loggedInUser != null) {
      SuLog.infoIf(false/* allowed */, TAG, "*** mLoggedUser: " + Registry.apiClient.loggedInUser.userId);
      Intent service = new Intent(context, GCMRegistrationService.class);

      // From Android 8 (API 26), background apps cannot use startService. The started service must
      // call startForeground soon after it starts.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Necessary from android 8 and later
        context.startForegroundService(service);
      } else {
        context.startService(service);
      }
    } else {
      SuLog.infoIf(false/* allowed */, TAG, "*** Register.api.mLoggedUser is NULL!");
    }
  }
}
