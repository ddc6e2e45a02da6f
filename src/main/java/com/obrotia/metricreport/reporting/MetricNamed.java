/*
 * Defines a metric identified only by a name, which reporters receive through sendNamed.
 */
package com.obrotia.metricreport.reporting;

public interface MetricNamed {
    String getName();
}
