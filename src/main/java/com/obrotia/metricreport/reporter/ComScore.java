/*
 * Singleton reporter that only keeps the Context passed to initialize. setEnabled,
 * setSessionTimeout and track all return false without doing anything, and setUser ignores its
 * argument, so no metric given to this reporter counts as tracked.
 */
package com.obrotia.metricreport.reporter;

import android.content.Context;

import com.obrotia.metricreport.core.MetricEvent;
import com.obrotia.metricreport.core.MetricReporter;
import com.obrotia.metricreport.SuUser;

public class ComScore implements MetricReporter {

    private static ComScore instance = null;
    Context context;

    /**
     * Synchronized so concurrent first calls still create a single shared instance.
     */
    public static synchronized ComScore getInstance() {
        if (instance == null) {
            instance = new ComScore();
        }
        return instance;
    }

    @Override
    public void initialize(final Context context) {
        this.context = context;
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
            }
        });
        thread.start();
    }

    @Override
    public boolean setEnabled(final boolean bEnabled) {
        return false;
    }

    @Override
    public boolean setSessionTimeout(final long milliseconds) {
        return false;
    }

    @Override
    public void setUser(final SuUser user) {
    }

    @Override
    public boolean track(final MetricEvent metric) {
        return false;
    }
}
