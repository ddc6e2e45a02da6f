package com.obrotia.api.report;

/**
 * Action names used for reports.
 */
public class Report {
    public static String SIGNUP_ACTION = "signup";
    public static String LAUNCH_ACTION = "launch";
    /**
     * Copies the value at class load; a later change to LAUNCH_ACTION does not change this.
     */
    public static String DEFAULT_ACTION = LAUNCH_ACTION;
}
