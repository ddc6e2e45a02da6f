/*
 * Two notification paths. displayMessage broadcasts a text under the DISPLAY_MESSAGE action, while
 * displayNotification starts a store snapshot request with a SnapshotCallback.
 * displayShareNotification posts the system notification for a count of activities, unless
 * NOTIF_ENABLED is "false" or the count is zero. Tapping it opens the stumble screen when logged
 * in, or the splash screen otherwise.
 */
package com.obrotia.android.app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.SplashActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.ActivityStore;

/**
 * Handles user notifications.
 */
public final class NotificationsHelper {

    private static final String TAG = NotificationsHelper.class.getSimpleName();

    /**
     * Set by the first loadSnapshot; while it is non-null, loadSnapshot starts no new request.
     */
    static ActivityStore snapshot;

    /**
     * Delivers the text to receivers of the DISPLAY_MESSAGE action under the "message" extra;
     * nothing is posted to the status bar here.
     */
    public static void displayMessage(Context context, String message) {
        SuLog.log(false, TAG, "displayMessage: " + message);
        Intent intent = new Intent("com.obrotia.android.app.DISPLAY_MESSAGE");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }

    public static void displayNotification(Context context) {
        SuLog.log(false, TAG, "displayNotification");
        loadSnapshot(context);
    }

    private static void loadSnapshot(final Context context) {
        SuLog.log(false, TAG, "getSnapShot");

        if (snapshot == null) {
            // Start the snapshot request
            snapshot = Registry.store.requestSnapshot(new SnapshotCallback(context));
        }
    }

    static void displayShareNotification(Context context, int activityCount) {
        SuLog.log(false, TAG, "displayShareNotification: " + activityCount);

        NotificationManager notifManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Make sure online notifications are enabled.
        if (Registry.store.getSetting("NOTIF_ENABLED", "true").equals("false") || activityCount == 0) {
            // The setting is compared as a string, so only exactly "false" disables notifications.
            // A missing setting defaults to "true", and a value such as "False" still counts as
            // enabled.
            SuLog.log(false, TAG, "*** Notifications are not enabled, or count is 0. Ignored.");
            return;
        }

        // NOTIF_VIBRATE turns on the default vibration, and NOTIF_ONCE is passed to
        // setOnlyAlertOnce.
        boolean vibrate = Registry.store.getFlag("NOTIF_VIBRATE");
        boolean alertOnce = Registry.store.getFlag("NOTIF_ONCE");

        String title = context.getResources().getString(R.string.notif_title);
        // activityCount is the format argument of notif_message and is also the number set on the
        // notification.
        StringBuilder message = new StringBuilder(context.getResources().getString(R.string.notif_message, activityCount));
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_stat_common_sunglasses);

        // Intent
        Intent resultIntent;
        // Login state decides the screen opened on tap. StumbleActivity opens as is, while
        // SplashActivity gets NEW_TASK, CLEAR_TOP and CLEAR_TASK so it starts in a fresh task.
        if (Registry.store.isLoggedIn()) {
            // This is the activity you want to launch once the user clicks on your notification message.
            resultIntent = new Intent(context, com.obrotia.android.app.activity.stumble.StumbleActivity.class);
        } else {
            resultIntent = new Intent(context, com.obrotia.android.app.activity.SplashActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means an existing matching PendingIntent is
        // reused with its extras updated, instead of a new one being made.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From Android 8 a notification is shown only on a channel of the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id "push" must match the channel id given to the builder below.
            notifManager.createNotificationChannel(new NotificationChannel("push",
                    context.getString(R.string.notification_channel_push), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed id 1 means each call replaces the previous notification. When NOTIF_ONCE is set,
        // setOnlyAlertOnce keeps updates from vibrating again while it is still shown.
        notifManager.notify(1, new NotificationCompat.Builder(context, "push")
                .setContentTitle(title)
                .setContentText(message)
                .setLargeIcon(icon)
                .setSmallIcon(R.drawable.ic_stat_common_sunglasses)
                .setNumber(activityCount)
                .setDefaults(vibrate ? Notification.DEFAULT_VIBRATE : 0)
                .setOnlyAlertOnce(alertOnce)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .build()
        );
    }

}
