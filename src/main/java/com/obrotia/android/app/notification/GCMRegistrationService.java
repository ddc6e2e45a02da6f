package com.obrotia.android.app.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.obrotia.android.app.R;
import com.obrotia.android.app.interfaces.TwoStepListener;
import com.obrotia.android.app.util.SuLog;

/**
 * Implements IntentService. GCMRegistrationService registers application/user to the GCM
 * server upon a start, e.g. when the device boots up or when Google changes the token.
 */
public class GCMRegistrationService extends IntentService {
  /**
   * IntentService handles intents one at a time on a worker thread and stops itself when its queue
   * is empty.
   */
  private final static String TAG = GCMRegistrationService.class.getSimpleName();

  /**
   * The key is derived from the class name, giving
   * "com.obrotia.android.app.notification.GCMRegistrationService.KEY_FORCE_REGISTER".
   */
  public static final String EXTRA_FORCE_REGISTER = GCMRegistrationService.class
      .getCanonicalName() + ".KEY_FORCE_REGISTER";

  private static final String EXTRA_START_ID = GCMRegistrationService.class
      .getCanonicalName() + ".START_ID";

  private volatile int handledStartId;

  public GCMRegistrationService() {
    super("GCMRegistrationService");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      intent.putExtra(EXTRA_START_ID, startId);
    }
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * onStart reports success and onStop reports failure; both stop the service unless a later
   * intent has been queued.
   */
  private TwoStepListener registrationCallback = new TwoStepListener() {

    @Override
    public void onStart() {
      SuLog.infoIf(false/* allowed */, TAG, "*** onRegistrationSuccess");
      stopSelf(handledStartId);
    }

    @Override
    public void onStop() {
      SuLog.infoIf(false/* allowed */, TAG, "*** onRegistrationFailed");
      stopSelf(handledStartId);
    }
  };

  @Override
  public void onCreate() {
    super.onCreate();
    // From Android 8 BootUpReceiver starts this as a foreground service, which must call
    // startForeground at once; the notification goes when the service stops.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      manager.createNotificationChannel(new NotificationChannel("registration",
          getString(R.string.notification_channel_registration), NotificationManager.IMPORTANCE_MIN));
      startForeground(NotificationId.nextId(), new Notification.Builder(this, "registration")
          .setSmallIcon(R.drawable.ic_notification_small)
          .setContentTitle(getString(R.string.notification_channel_registration))
          .build());
    }
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    SuLog.infoIf(false/* allowed */, TAG, "onHandleIntent");
    handledStartId = intent.getIntExtra(EXTRA_START_ID, -1);
    Bundle bundle = intent.getExtras();
    if (bundle != null) {
      for (String key : bundle.keySet()) {
        SuLog.infoIf(false/* allowed */, TAG, "*** " + key + ": " + bundle.get(key));
      }
    }
    try {
      boolean forceRegister = intent.getBooleanExtra(EXTRA_FORCE_REGISTER, false);

      synchronized (GCMRegistrationService.class.getCanonicalName()) {
        // Forced runs always re-register. Otherwise the helper decides whether registration is
        // needed.
        if (forceRegister) {
          GoogleCloudMessagingHelper.reRegister(getApplicationContext(), registrationCallback);
        } else {
          GoogleCloudMessagingHelper.registerIfNeeded(getApplicationContext(), registrationCallback);
        }
      }
    } catch (Exception e) {
      // Any exception is logged and swallowed, so the service ends normally.
      SuLog.warningIf(false/* allowed */, TAG, "Failed to complete token refresh: " + e.getMessage());
    }
  }
}
