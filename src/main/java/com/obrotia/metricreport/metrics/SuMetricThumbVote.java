/*
 * Only defines the vote kinds. Each kind pairs a display label with the key name for its count.
 */
package com.obrotia.metricreport.metrics;

public class SuMetricThumbVote extends SuMetricBase {

    public enum ThumbType {
        UP ("Thumb Up", "$ThumbUpCount"),
        DOWN ("Thumb Down", "$ThumbDownCount"),
        NEUTRAL ("Thumb Neutral", "$ThumbNeutralCount");

        public String label;
        public String countKey;

        ThumbType(String label, String countKey) {
            this.label = label;
            this.countKey = countKey;
        }
    }
}
