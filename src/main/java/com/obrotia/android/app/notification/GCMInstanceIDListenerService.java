/*
 * When the GCM token is refreshed, starts GCMRegistrationService to register again.
 */
package com.obrotia.android.app.notification;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.obrotia.android.app.util.SuLog;

/**
 * Listens the token changes. Runs the registration process again.
 */
public class GCMInstanceIDListenerService extends InstanceIDListenerService {
  private static final String TAG = GCMInstanceIDListenerService.class.getSimpleName();

  @Override
  public void onTokenRefresh() {
    SuLog.infoIf(false/* allowed */, TAG, "onTokenRefresh");
    Intent intent = new Intent(this, GCMRegistrationService.class);
    // The force flag makes the service call reRegister instead of registerIfNeeded.
    intent.putExtra(GCMRegistrationService.EXTRA_FORCE_REGISTER, true);
    startService(intent);
  }
}
