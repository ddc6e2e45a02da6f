/*
 * Enumerates share destinations, each with a display label; toString returns that label, e.g.
 * NATIVE_SMS prints as Native SMS rather than the constant name.
 */
package com.obrotia.metricreport.enums;

public enum ShareTarget {
    ANOTHER_STUMBLER("Another Stumbler"),
    CONVERSATION("Conversation"),
    FACEBOOK("Facebook"),
    TWITTER("Twitter"),
    NATIVE_FACEBOOK("Native Facebook"),
    NATIVE_TWITTER("Native Twitter"),
    NATIVE_EMAIL("Native Email"),
    NATIVE_SMS("Native SMS"),
    MORE_OPTIONS("More Options");

    private String label;

    ShareTarget(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
