// Stand-in for the Yozio install-attribution SDK (its service cannot be reached here): it records the
// events the app tracks and reads link meta data from an intent's extras.
package com.yozio.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Yozio {

    private static final List<String> events = new ArrayList<>();

    public static void initialize(Activity activity) {
        events.add("open:" + activity.getClass().getSimpleName());
    }

    public static void trackSignUp(Context context) {
        events.add("signup");
    }

    public static void trackCustomEvent(Context context, String eventName, double value) {
        events.add(eventName + ":" + value);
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
