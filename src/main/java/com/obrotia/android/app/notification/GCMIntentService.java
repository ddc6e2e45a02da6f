package com.obrotia.android.app.notification;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.leanplum.GcmBroadcastReceiver;
import com.obrotia.android.app.util.SuLog;

/**
 * IntentService that receives GCM messages and releases the wake lock when done.
 */
public class GCMIntentService extends IntentService {

    private static final String TAG = GCMIntentService.class.getSimpleName();

    public GCMIntentService() {
        // IntentService uses this name for its worker thread.
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SuLog.log(false, TAG, "onHandleIntent");

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);


        SuLog.log(false, TAG, "*** messageType: " + messageType);

        // Messages without extras are not handled. The wake lock is still released after this
        // block.
        if (extras != null && !extras.isEmpty()) {  // has effect of unparcelling Bundle
            for (String key : extras.keySet()) {
                SuLog.log(false, TAG, "*** key: " + key + " | " + extras.get(key).toString());
            }
            /**
             * Filter messages based on message type; other message types are ignored.
             **/
            if ("send_error".equals(messageType)) {
                showNotification("Send error: " + extras.toString());
            } else if ("deleted_messages".equals(messageType)) {
                showNotification("Deleted messages on server: " + extras.toString());
            } else if ("gcm".equals(messageType)) {
                SuLog.log(false, TAG, "*** Received: " + extras.toString());

                // Post notification of received message.
                showNotification("Received: " + extras.toString());
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Broadcast the message for display.
    private void showNotification(String message) {
        // Only broadcasts DISPLAY_MESSAGE. No system notification is posted from here.
        NotificationsHelper.displayMessage(this, message);
    }
}
