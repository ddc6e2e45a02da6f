// Stand-in for Google Play services' com.google.android.gms.gcm.GcmReceiver (Google Cloud Messaging cannot be had
// here). As the real receiver does, it hands a received message (action com.google.android.c2dm.intent.RECEIVE) or
// an instance-id event (action com.google.android.gms.iid.InstanceID) to the app's own service that declares that
// action. A run delivers a push by sending the app that RECEIVE broadcast with the message's data as extras.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

public class GcmReceiver extends BroadcastReceiver {

    private static final String TAG = "GcmReceiver";

    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String ACTION_INSTANCE_ID = "com.google.android.gms.iid.InstanceID";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!ACTION_RECEIVE.equals(action) && !ACTION_INSTANCE_ID.equals(action)) {
            Log.w(TAG, "Unexpected intent: " + intent);
            return;
        }
        Intent service = new Intent(intent);
        service.setComponent(null);
        service.setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveService(service, 0);
        if (info == null || info.serviceInfo == null) {
            Log.e(TAG, "Failed to resolve target intent service, skipping: " + action);
            return;
        }
        service.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
        if (context.startService(service) == null) {
            Log.e(TAG, "Error while delivering the message: ServiceIntent not found.");
        }
    }
}
