/*
 * Routes metric events to a reporter obtained from SuMetricReporterType.DEFAULT when the
 * controller is built. getInstance lazily creates one shared controller; init must store a context
 * and initialize the reporter before reportEvent or reportNamed, which otherwise throw
 * IllegalStateException. reportEvent also records the last event passed to it.
 */
package com.obrotia.metricreport;

import android.content.Context;

import com.obrotia.metricreport.enums.SuMetricReporterType;
import com.obrotia.metricreport.reporting.MetricNamed;
import com.obrotia.metricreport.reporting.MetricReporter;

public class SuMetricController {
    private static SuMetricController instance;
    private MetricReporter reporter;
    private Context context;
    private MetricEvent currentEvent;

//----------------------------------------------------------------------------------------------------------------------

    public static synchronized SuMetricController getInstance() {
        // Being static synchronized, concurrent first calls create a single instance.
        if (instance == null) instance = new SuMetricController();
        return instance;
    }

//----------------------------------------------------------------------------------------------------------------------

    public SuMetricController() {
        reporter = SuMetricReporterType.DEFAULT.createReporter();
    }

//----------------------------------------------------------------------------------------------------------------------

    public void init(Context context) {
        // Each call replaces the context and initializes the reporter again.
        this.context = context;
        reporter.initialize(this.context);
    }

//----------------------------------------------------------------------------------------------------------------------

    public boolean reportEvent(MetricEvent event) {
        if (!checkContext()) return false;
        currentEvent = event;
        reporter.send(event);
        return true;
    }

//----------------------------------------------------------------------------------------------------------------------

    public boolean reportNamed(MetricNamed event) {
        if (!checkContext()) return false;
        // The boolean from sendNamed is not passed back; true only means the context check passed.
        reporter.sendNamed(event);
        return true;
    }

//----------------------------------------------------------------------------------------------------------------------

    private boolean checkContext() {
        if (context == null)
            throw new IllegalStateException("Context is null, did you call onInit() at least once?");
        return true;
    }
}
