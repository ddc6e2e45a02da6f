/*
 * Records a "view-likers" metric for a target string. send constructs it and returns whatever
 * dispatch reports.
 */
package com.obrotia.metricreport.metrics;

public class SuMetricViewLikers extends SuMetricBase {

    //
    // Member Variables
    //
    private String target;

    //
    // Constructors
    //

    public SuMetricViewLikers(String target) {
        super("view-likers");
        this.target = target;
    }

    //
    // Public Methods
    //

    public static boolean send(String target) {
        return new SuMetricViewLikers(target).dispatch();
    }
}
