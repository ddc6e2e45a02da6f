/*
 * Records a successful registration and its ConnectProvider under "registration-success", the name
 * that SuYozio turns into a sign-up event. send builds the metric and dispatches it.
 */
package com.obrotia.metricreport.metrics;

import com.obrotia.metricreport.enums.ConnectProvider;

public class SuMetricRegistration extends SuMetricBase {

    //
    // Member Variables
    //

    private ConnectProvider source;

    //
    // Constructors
    //

    public SuMetricRegistration(ConnectProvider source) {
        super("registration-success");
        this.source = source;
    }

    //
    // Public Methods
    //

    public static boolean send(ConnectProvider source) {
        return new SuMetricRegistration(source).dispatch();
    }
}
