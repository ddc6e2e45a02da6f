package com.obrotia.android.app.site;

import android.util.Log;

/**
 * Runs a site request on the calling thread. A failure (no network, no server, an error answer) is
 * logged and kept in the message instead of being thrown.
 */
public class SiteTransport {
    private static final String logTag = SiteTransport.class.getSimpleName();

    private final SiteSession session;

    public SiteTransport(SiteSession session) {
        this.session = session;
    }

    public void send(SiteRequest request, SiteMessage message) {
        try {
            request.execute(message);
        } catch (Exception e) {
            message.error = e;
            session.client.log(Log.WARN, logTag, "Site request failed: " + e);
        }
    }
}
