/*
 * Sends each metric to a Snowplow collector as a structured event, through one lazily created
 * shared instance. Callers get the instance, call init with a Context to build the emitter and
 * tracker, optionally set a user, then call report for each metric.
 */
package com.obrotia.metricreport.reporter;

import android.content.Context;

import com.snowplowanalytics.snowplow.tracker.Emitter;
import com.snowplowanalytics.snowplow.tracker.Tracker;
import com.snowplowanalytics.snowplow.tracker.emitter.BufferOption;
import com.snowplowanalytics.snowplow.tracker.emitter.HttpMethod;
import com.snowplowanalytics.snowplow.tracker.events.Structured;
import com.obrotia.metricreport.metric.Metric;
import com.obrotia.metricreport.metric.MetricReporter;
import com.obrotia.metricreport.ReportUser;

public class SuSnowplow implements MetricReporter {

    private Context context;
    private ReportUser user;

    private static SuSnowplow instance = null;
    /**
     * Static, so every init call replaces the emitter and tracker that report uses.
     */
    private static Emitter emitter;
    private static Tracker tracker;

    public static synchronized SuSnowplow getInstance() {
        if (instance == null) {
            instance = new SuSnowplow();
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        this.context = context;
        // Single buffering sends each event in its own GET request.
        emitter = new Emitter.EmitterBuilder("http://collector.example", this.context)
                .option(BufferOption.Single)
                .method(HttpMethod.GET)
                .build();
        tracker = new Tracker.TrackerBuilder(emitter, "Android", "YOUR_APP_ID", this.context).build();
    }

    @Override
    public void setUser(ReportUser user) {
        this.user = user;
    }

    @Override
    public boolean report(Metric metric) {
        // Needs init first, because tracker is null until then; the value is -1.0 while no user is
        // set.
        tracker.track(Structured.builder()
                .category(metric.getCategory())
                .action("tap")
                .label("Android")
                .property("5.2.3")
                .value(user != null ? Double.valueOf(user.getUserId()) : -1.0)
                .build());

        // Returns true without waiting for the event to be sent.
        return true;

    }
}
