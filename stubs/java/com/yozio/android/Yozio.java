// Stand-in for the Yozio install-attribution SDK (its service cannot be reached here): the opens and events the
// app tracks have nowhere to go and are dropped; link meta data is read from, and handed on as, intent extras.
package com.yozio.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class Yozio {

    public static void initialize(Activity activity) {
    }

    public static void trackSignUp(Context context) {
    }

    public static void trackCustomEvent(Context context, String eventName, double value) {
    }

    /** Starts the activity a Yozio link names, handing it the link's meta data as extras. */
    public static void startActivityWithMetaData(Context context, String targetActivityClassName,
            HashMap<String, Object> metaData) {
        final Intent intent = new Intent().setClassName(context, targetActivityClassName);
        for (String key : metaData.keySet()) {
            intent.putExtra(key, String.valueOf(metaData.get(key)));
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The meta data a Yozio link put on the intent that opened the app, as a map of its extras. */
    public static HashMap<String, Object> getMetaData(Intent intent) {
        final HashMap<String, Object> metaData = new HashMap<>();
        final Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                metaData.put(key, extras.get(key));
            }
        }
        return metaData;
    }
}
