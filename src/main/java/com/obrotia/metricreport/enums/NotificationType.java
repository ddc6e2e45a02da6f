/*
 * Names notification kinds and stores a display label for each, such as Digest for DAILY_DIGEST.
 */
package com.obrotia.metricreport.enums;

public enum NotificationType {
    FOLLOW("Follower Received"),
    CONVERSATION_INVITE("Conversation Invite"),
    CONVERSATION_REPLY("Conversation Reply"),
    DAILY_DIGEST("Digest");

    private String label;

    NotificationType(String label) {
        this.label = label;
    }


}
