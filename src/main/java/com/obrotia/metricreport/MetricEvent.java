/*
 * Carries one metric event: an id plus action, screen, subject and source strings that each start
 * empty, on top of a SuMetricBase built with an empty string. Callers set fields, then pass the
 * event to the static send, which forwards it to the shared SuMetricController; clear forwards
 * null instead. The controller throws IllegalStateException until its init has received a context.
 */
package com.obrotia.metricreport;

import com.obrotia.metricreport.metrics.SuMetricBase;

public class MetricEvent extends SuMetricBase {
    private String eventName = "";
    private String id = "";
    private String action = "";
    private String screen = "";
    private String subject = "";
    private String source = "";

//----------------------------------------------------------------------------------------------------------------------

    public MetricEvent(String id) {
        // The superclass gets an empty string, not the id.
        super("");
        this.id = id;
    }

//----------------------------------------------------------------------------------------------------------------------

    public MetricEvent(int id) {
        // A numeric id is stored as decimal text, e.g. 42 becomes "42".
        this(String.valueOf(id));
    }

//----------------------------------------------------------------------------------------------------------------------

    public void setAction(String action) {
        this.action = action;
    }

//----------------------------------------------------------------------------------------------------------------------

    public void setScreen(String screen) {
        this.screen = screen;
    }

//----------------------------------------------------------------------------------------------------------------------

    public void setSubject(String subject) {
        this.subject = subject;
    }

//----------------------------------------------------------------------------------------------------------------------

    public void setSource(String source) {
        this.source = source;
    }

//----------------------------------------------------------------------------------------------------------------------

    public static void send(MetricEvent event) {
        if(event != null) SuMetricController.getInstance().reportEvent(event);
    }

//----------------------------------------------------------------------------------------------------------------------

    public static void clear() {
        // Unlike send, this always calls the controller, so it throws before init, and null
        // becomes the current event.
        SuMetricController.getInstance().reportEvent(null);
    }
}
