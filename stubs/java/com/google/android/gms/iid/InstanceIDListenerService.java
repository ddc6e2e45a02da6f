// Stand-in for Google Play services' com.google.android.gms.iid.InstanceIDListenerService (Google Cloud Messaging
// cannot be had here). Started with action com.google.android.gms.iid.InstanceID (through GcmReceiver or directly),
// it tells the app its tokens must be refreshed; with extra CMD=RST the instance's tokens are dropped first. As in the
// library, the intent is handled off the main thread (InstanceID refuses to work on it).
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
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null && "com.google.android.gms.iid.InstanceID".equals(intent.getAction())) {
                        if ("RST".equals(intent.getStringExtra("CMD"))) {
                            try {
                                InstanceID.getInstance(InstanceIDListenerService.this).deleteInstanceID();
                            } catch (IOException e) {
                                // the refresh below fetches new tokens either way
                            }
                        }
                        onTokenRefresh();
                    }
                } finally {
                    stopSelf(startId);
                }
            }
        }, "InstanceIDListenerService").start();
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }
}
