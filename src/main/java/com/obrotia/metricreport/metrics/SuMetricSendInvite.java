/*
 * Records how many invites were sent under "send-conversation-invite". The count is stored as
 * given, with no check for zero or negative values.
 */
package com.obrotia.metricreport.metrics;

public class SuMetricSendInvite extends SuMetricBase {

    //
    // Member Variables
    //

    private int inviteCount;

    //
    // Constructors
    //

    public SuMetricSendInvite(int inviteCount) {
        super("send-conversation-invite");
        this.inviteCount = inviteCount;
    }

    //
    // Public Methods
    //

    public static boolean send(int inviteCount) {
        return new SuMetricSendInvite(inviteCount).dispatch();
    }
}
