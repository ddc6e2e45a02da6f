// Stand-in for Google Play services' com.google.android.gms.iid.InstanceIDListenerService (Google Cloud Messaging
// cannot be had here). Started with action com.google.android.gms.iid.InstanceID (through GcmReceiver or directly),
// it tells the app its tokens must be refreshed; with extra CMD=RST the instance's tokens are dropped first.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;

public class InstanceIDListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && "com.google.android.gms.iid.InstanceID".equals(intent.getAction())) {
                if ("RST".equals(intent.getStringExtra("CMD"))) {
                    try {
                        InstanceID.getInstance(this).deleteInstanceID();
                    } catch (IOException e) {
                        // the refresh below fetches new tokens either way
                    }
                }
                onTokenRefresh();
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }
}
