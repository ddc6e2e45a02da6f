/*
 * Defines a metric named "Select Gender" whose JSON payload comes entirely from the chosen gender
 * type; the static helper builds one and reports it in a single call.
 */
package com.obrotia.metricreport.metrics;

import org.json.JSONObject;

/**
 * This Class defines a metric used to report User's gender while doing registration
 * step.
 *
 */
public class SuMetricRegistrationSelectGender extends SuMetricBase {

    private GenderSelectTypes genderSelectTypes;

    public SuMetricRegistrationSelectGender() {
        super("Select Gender");
    }

    public SuMetricRegistrationSelectGender(final GenderSelectTypes genderSelectTypes) {
        this();
        this.setGenderSelectTypes(genderSelectTypes);
    }

    public void setGenderSelectTypes(final GenderSelectTypes genderSelectTypes) {
        this.genderSelectTypes = genderSelectTypes;
    }

    /**
     *    -------------- Overridden methods  ----------------------------
     */

    @Override
    public JSONObject toJson() {
        // A gender type must be set first, through the one-argument constructor or the setter,
        // because it is dereferenced here.
        return this.genderSelectTypes.toJson();
    }
    
    // Reports the selected gender
    public static boolean reportGenderSelect(final GenderSelectTypes type) {
        final SuMetricRegistrationSelectGender selectGender = new SuMetricRegistrationSelectGender(type);
        // The caller gets back whatever report returns for this metric.
        return selectGender.report();
    }
}
