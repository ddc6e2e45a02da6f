/*
 * Records a deep-link launch under the name "Launch Deep Link", with the source the link came from
 * and the link itself. send builds the metric and returns the dispatch result.
 */
package com.obrotia.metricreport.metrics;

public class SuMetricDeepLink extends SuMetricBase {

    public enum LinkSource {
        FACEBOOK ("Facebook"),
        TWITTER ("Twitter"),
        EMAIL ("Email"),
        NONE ("None"),
        UNKNOWN ("Unknown");

        private String label;

        LinkSource(String label) {
            this.label = label;
        }

        /**
         * Returns the display label, so string conversion yields "Facebook" rather than the
         * constant name FACEBOOK.
         */
        @Override
        public String toString() {
            return label;
        }
    }

    //
    // Member Variables
    //

    private LinkSource target;
    private String link;

    //
    // Constructors
    //

    public SuMetricDeepLink(LinkSource aTarget, String aLink) {
        super("Launch Deep Link");
        this.target = aTarget;
        this.link = aLink;
    }

    //
    // Public Methods
    //

    public static boolean send(LinkSource target, String link) {
        return new SuMetricDeepLink(target, link).dispatch();
    }
}
