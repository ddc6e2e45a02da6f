/*
 * Holds the name and numeric values shared by every metric, and sends a metric to the shared
 * SuMetricController instance through reportNamed. Subclasses pass their name to the constructor
 * and call dispatch.
 */
package com.obrotia.metricreport.metrics;

import com.obrotia.metricreport.SuMetricController;
import com.obrotia.metricreport.reporting.MetricNamed;

import java.util.HashMap;
import java.util.Map;

public class SuMetricBase implements MetricNamed {

    //
    // Member Variables
    //

    private String name = null;
    /**
     * Numeric values that subclasses fill through putValue. A repeated key replaces the earlier
     * value.
     */
    private Map<String, Double> values = new HashMap<String, Double>();

    //
    // Constructors
    //

    public SuMetricBase() {

    }

    public SuMetricBase(String aName) {
        this.name = aName;
    }

    //
    // Public Methods
    //

    public void setName(String aName) {
        this.name = aName;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public boolean dispatch() {
        return SuMetricController.getInstance().reportNamed(this);
    }

    protected void putValue(String key, Double value) {
        values.put(key, value);
    }

}
