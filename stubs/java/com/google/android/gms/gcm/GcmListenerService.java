// Stand-in for Google Play services' com.google.android.gms.gcm.GcmListenerService (Google Cloud Messaging cannot be
// had here). It takes the RECEIVE intent GcmReceiver starts it with and calls onMessageReceived(from, data) with the
// message's data (the extras without "from" and the transport keys). Unlike the library, which uses a worker thread,
// the stand-in calls back on the thread that started the service.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && GcmReceiver.ACTION_RECEIVE.equals(intent.getAction())) {
                handleMessage(intent);
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void handleMessage(Intent intent) {
        Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        String messageType = data.getString("message_type");
        String from = data.getString("from");
        data.remove("from");
        data.remove("message_type");
        data.remove("android.support.content.wakelockid");
        if (messageType == null || "gcm".equals(messageType)) {
            onMessageReceived(from, data);
        }
    }

    public void onMessageReceived(String from, Bundle data) {
    }
}
