/*
 * Selects which MetricReporter to create: DEFAULT names the YOZIO constant, and createReporter
 * maps it to the object from SuYozio.getInstance().
 */
package com.obrotia.metricreport.enums;

import com.obrotia.metricreport.reporter.SuYozio;
import com.obrotia.metricreport.reporting.MetricReporter;

public class SuMetricReporterType {

    public static final ReporterType DEFAULT = ReporterType.YOZIO;

    public enum ReporterType {
        YOZIO;

//----------------------------------------------------------------------------------------------------------------------

        public MetricReporter createReporter() {
            switch (this) {
                case YOZIO:
                    return SuYozio.getInstance();
            }
            // YOZIO is the sole constant and has a case, so every call returns from the switch.
            return null;
        }
    }
}
