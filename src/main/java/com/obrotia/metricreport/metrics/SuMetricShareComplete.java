/*
 * Records a finished share and its ShareTarget under "share-complete", and send returns the
 * dispatch result.
 */
package com.obrotia.metricreport.metrics;

import com.obrotia.metricreport.enums.ShareTarget;

public class SuMetricShareComplete extends SuMetricBase {

    //
    // Member Variables
    //

    private ShareTarget source;

    //
    // Constructors
    //

    public SuMetricShareComplete(ShareTarget source) {
        super("share-complete");
        this.source = source;
    }

    //
    // Public Methods
    //

    public static boolean send(ShareTarget source) {
        // A null target is rejected before anything is built, and false tells the caller that
        // nothing was reported.
        if (source == null)
            return false;
        return new SuMetricShareComplete(source).dispatch();
    }
}
