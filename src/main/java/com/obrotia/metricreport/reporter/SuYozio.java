/*
 * Passes selected named metrics on to the Yozio SDK through a lazily created singleton reporter.
 * initialize must run first, so the stored context is set before sendNamed calls Yozio. Only
 * "registration-success" and "login-success" are forwarded, and sendNamed returns true for those
 * two alone.
 */
package com.obrotia.metricreport.reporter;

import android.content.Context;
import android.text.TextUtils;

import com.obrotia.metricreport.MetricEvent;
import com.obrotia.metricreport.reporting.MetricNamed;
import com.obrotia.metricreport.reporting.MetricReporter;
import com.yozio.android.Yozio;

public class SuYozio implements MetricReporter {

    private static SuYozio instance;

    //
    // Member Variables
    //

    private Context context;

    public static synchronized SuYozio getInstance() {

        if (instance == null) {
            instance = new SuYozio();
        }
        return instance;
    }

    //
    // Public Methods
    //


    @Override
    public void initialize(Context appContext) {
        this.context = appContext;
    }

    @Override
    public boolean sendNamed(MetricNamed metric) {
        String name = metric.getName();
        // A null or empty name falls through to false.
        if (!TextUtils.isEmpty(name)) {
            if (name.equals("registration-success")) {
                Yozio.trackSignUp(context);
                return true;
            } else if (name.equals("login-success"))
            {
                // Login is reported as a custom "signin" event with a value of 0.0.
                Yozio.trackCustomEvent(context, "signin", 0.0);
                return true;
            }
        }

        return false;
    }

    @Override
    public void send(MetricEvent metric) {

    }
}
