/*
 * Forwards a fixed allow-list of events to the AppsFlyer library. initialize stores the Context,
 * sets up the library and fills the list, and track then passes on only events whose names are in
 * it. Enabling and session timeouts are not supported here and return false.
 */
package com.obrotia.metricreport.reporter;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.obrotia.metricreport.core.MetricEvent;
import com.obrotia.metricreport.core.MetricReporter;
import com.obrotia.metricreport.SuUser;
import com.obrotia.metricreport.enums.MetricEventType;

import java.util.HashSet;

/**
 * This class uses the AppsFlyer framework to report selected events.
 */

public class SuAppsFlyer implements MetricReporter {

    private static SuAppsFlyer instance = null;

    private Context context;
    private HashSet<String> trackedEvents = new HashSet<String>();

    public synchronized static SuAppsFlyer getInstance() {
        if (instance == null) {
            instance = new SuAppsFlyer();
        }
        return instance;
    }

    @Override
    public void initialize(final Context context) {
        this.context = context;

        AppsFlyerLib.c("YOUR_APPSFLYER_DEV_KEY");
        AppsFlyerLib.a(this.context);
        // Until this runs the set is empty and context is null, so track reports nothing as
        // tracked before initialize.
        addTrackedEvents();
    }

    @Override
    public boolean setEnabled(final boolean bEnabled) {
        return false;
    }

    @Override
    public boolean setSessionTimeout(long milliseconds) {
        return false;
    }

    @Override
    public void setUser(final SuUser user) {
        // A null user is ignored rather than passed on.
        if (user != null) {
            AppsFlyerLib.b(user.getId());
        }
    }


    @Override
    public boolean track(final MetricEvent metric) {
        return trackAppsFlyerEvent(metric);
    }


    private boolean trackAppsFlyerEvent(final MetricEvent metric) {
        boolean bTracked = false;
        // Matching is by exact, case-sensitive name; for example "open app" would not match "Open
        // App".
        if (trackedEvents.contains(metric.getName())) {

            // Each forwarded event carries an empty property string, so the metric's own
            // properties are not sent.
            String properties = "";
            AppsFlyerLib.a(context, metric.getName(), properties);
            bTracked = true;
        }
        return bTracked;
    }

    /**
     * Adding the list of events interested
     */
    private void addTrackedEvents() {
        // The set holds literal names and enum-derived names alike, and both must equal what
        // metric.getName() returns; adding a name twice is harmless in a HashSet.
        trackedEvents.add("1st Time Open App");
        trackedEvents.add("Open App");
        trackedEvents.add("Stumble TOS");
        trackedEvents.add(MetricEventType.STUMBLE_SPONSOR_PAGE.getName());
        trackedEvents.add("Share Complete");
        trackedEvents.add("Launch Deep Link");
        trackedEvents.add(MetricEventType.TAP_ADD_TO_LIST.getName());
    }


}
