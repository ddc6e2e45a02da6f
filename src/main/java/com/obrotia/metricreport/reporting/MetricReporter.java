/*
 * Defines what a reporter offers: initialization with an Android context, sending full events, and
 * sending named metrics with a boolean result.
 */
package com.obrotia.metricreport.reporting;

import android.content.Context;

import com.obrotia.metricreport.MetricEvent;

public interface MetricReporter {
    void initialize(Context context);
    void send(MetricEvent event);
    boolean sendNamed(MetricNamed event);
}
