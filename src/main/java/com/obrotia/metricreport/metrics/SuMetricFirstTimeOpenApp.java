/*
 * Adds nothing to the base metric. Its name stays null unless setName is called.
 */
package com.obrotia.metricreport.metrics;

public class SuMetricFirstTimeOpenApp extends SuMetricBase {
}
