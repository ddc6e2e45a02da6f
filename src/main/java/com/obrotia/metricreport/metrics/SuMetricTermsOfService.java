/*
 * Records a "stumble-tos" metric holding a terms version string. send builds it and returns the
 * dispatch result, with no check on the version.
 */
package com.obrotia.metricreport.metrics;

public class SuMetricTermsOfService extends SuMetricBase {

    //
    // Member Variables
    //

    private String version;

    //
    // Constructors
    //

    public SuMetricTermsOfService(String version) {
        super("stumble-tos");
        this.version = version;
    }

    //
    // Public Methods
    //

    public static boolean send(String version) {
        return new SuMetricTermsOfService(version).dispatch();
    }
}
