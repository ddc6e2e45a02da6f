/*
 * Names a metric after a MetricAction's value. send dispatches the metric that the action itself
 * creates rather than building one here.
 */
package com.obrotia.metricreport.metrics;

import com.obrotia.metricreport.enums.MetricAction;

public class SuMetricEnum extends SuMetricBase {

    //
    // Constructors
    //
    public SuMetricEnum(MetricAction metricAction) {
        super(metricAction.getValue());
    }

    //
    // Public Methods
    //

    public static boolean send(MetricAction metricAction) {
        return metricAction.createMetric().dispatch();
    }
}
