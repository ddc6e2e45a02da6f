/*
 * Intercepts the app's CLEAR action to clear the stored notifications, and passes every other
 * intent to GcmReceiver for normal message handling.
 */
package com.obrotia.android.app.notification;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GcmReceiver;
import com.obrotia.android.app.util.SuLog;

public class GCMBroadcastReceiver extends GcmReceiver {
  private static final String TAG = GCMBroadcastReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    SuLog.infoIf(false/* allowed */, TAG, "onReceive");
    String action = intent.getAction();
    SuLog.infoIf(false/* allowed */, TAG, "*** action: " + action);

    // The clear action is handled here and is not passed to super, so GcmReceiver never receives
    // it.
    if ("com.obrotia.android.app.notification.action.CLEAR".equals(action)) {
      SuLog.infoIf(false/* allowed */, TAG, "*** ACTION_CLEAR");
      NotificationDatabase.getInstance().clearNotifications();
    } else {
      super.onReceive(context, intent);
    }
  }
}
