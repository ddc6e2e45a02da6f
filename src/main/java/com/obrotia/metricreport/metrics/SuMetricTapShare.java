/*
 * Records a tap on share for a ShareTarget under "Tap Share". Each metric carries a "Share Tap
 * Count" value of 1.0.
 */
package com.obrotia.metricreport.metrics;

import com.obrotia.metricreport.enums.ShareTarget;

public class SuMetricTapShare extends SuMetricBase {

    //
    // Member Variables
    //

    private ShareTarget source;

    //
    // Constructors
    //

    public SuMetricTapShare(ShareTarget source) {
        super("Tap Share");
        this.source = source;
        this.putValue("Share Tap Count", 1.0);
    }

    //
    // Public Methods
    //

    public static boolean send(ShareTarget source) {
        // A null target returns false and reports nothing.
        if (source == null)
            return false;
        else {
            return new SuMetricTapShare(source).dispatch();
        }
    }
}
