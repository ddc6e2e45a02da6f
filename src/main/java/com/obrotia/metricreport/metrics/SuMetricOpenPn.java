/*
 * Records an "open-pn" metric that carries a NotificationType source. send builds the metric and
 * returns the controller's dispatch result.
 */
package com.obrotia.metricreport.metrics;

import com.obrotia.metricreport.enums.NotificationType;

public class SuMetricOpenPn extends SuMetricBase {

    //
    // Member Variables
    //

    private NotificationType source;

    //
    // Constructors
    //

    public SuMetricOpenPn(NotificationType source) {
        super("open-pn");
        this.source = source;
    }

    //
    // Public Methods
    //
    public static boolean send(NotificationType source) {
        return new SuMetricOpenPn(source).dispatch();
    }
}
