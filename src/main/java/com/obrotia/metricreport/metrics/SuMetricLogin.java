/*
 * Records a successful login and its LoginProvider under "login-success", which SuYozio forwards
 * as a custom "signin" event.
 */
package com.obrotia.metricreport.metrics;

import com.obrotia.metricreport.enums.LoginProvider;

public class SuMetricLogin extends SuMetricBase {

    //
    // Member Variables
    //

    private LoginProvider source;

    //
    // Constructors
    //

    public SuMetricLogin(LoginProvider source) {
        super("login-success");
        this.source = source;
    }

    //
    // Public Methods
    //

    public static boolean send(LoginProvider source) {
        return new SuMetricLogin(source).dispatch();
    }
}
