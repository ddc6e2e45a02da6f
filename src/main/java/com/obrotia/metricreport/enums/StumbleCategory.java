/*
 * Enumerates stumble categories, each carrying a display label that toString returns, e.g.
 * ANDROIDAPPS becomes AndroidApps.
 */
package com.obrotia.metricreport.enums;

public enum StumbleCategory {
    GENERAL("General"),
    INTEREST("Interest"),
    PHOTOS("Photos"),
    VIDEO("Video"),
    DOMAIN("Domain"),
    KEYWORD("Keyword"),
    FRIENDS("Friends"),
    FAVORITES("Favorites"),
    NEWS("News"),
    SHARES("Shares"),
    ANDROIDAPPS("AndroidApps"),
    ACTIVITY("Activity"),
    TRENDING("Trending"),
    LIST("List"),
    UNKNOWN("Unknown");

    private String label;


    StumbleCategory(String label) {
        this.label = label;
    }

    /**
     * Code needing the constant name must call name(), since this returns the label.
     */
    @Override
    public String toString() {
        return label;
    }
}
