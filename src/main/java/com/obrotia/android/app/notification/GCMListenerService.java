package com.obrotia.android.app.notification;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.SuLog;

/**
 * Extended from GcmListenerService.
 */
public class GCMListenerService extends GcmListenerService {
  private static final String TAG = GCMListenerService.class.getSimpleName();

  @Override
  public void onMessageReceived(String from, Bundle data) {
    SuLog.infoIf(false/* allowed */, TAG, "onMessageReceived");
    // Null or empty bundles are dropped without any action.
    if (data != null && !data.isEmpty()) {
      // Normal debug information only
      for (String key : data.keySet()) {
        Object value = data.get(key);
        SuLog.infoIf(false/* allowed */, TAG, "*** key: " + key + " | " + value.toString());
      }
      // Messages are acted on only for logged-in users.
      if (Registry.apiClient.hasLoggedInUser()) {
        SuLog.infoIf(false/* allowed */, TAG, "*** isBackgrounded: "
            + SUApp.getInstance().isInBackground());
        // In the background a system notification is shown; in the foreground the Activity
        // Center is refreshed.
        if (SUApp.getInstance().isInBackground()) {
          NotificationHelper.displayNotification(this, data);
        } else {
          SuLog.infoIf(false/* allowed */, TAG, "*** App is foregrounded. Activity Center is updated.");
          NotificationHelper.updateActivityCenter();
        }
      } else {
        SuLog.infoIf(false/* allowed */, TAG, "*** User is not logged.");
      }
    }
  }
}
