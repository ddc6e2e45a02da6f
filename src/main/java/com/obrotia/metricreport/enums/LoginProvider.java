/*
 * Lists login providers, each with a display label that toString returns instead of the name.
 */
package com.obrotia.metricreport.enums;

public enum LoginProvider {
    FACEBOOK("Faceboook"),
    GOOGLE("Google"),
    EMAIL("Email");


    private String label;

    LoginProvider(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
