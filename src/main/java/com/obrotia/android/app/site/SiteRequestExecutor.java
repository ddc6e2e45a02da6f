package com.obrotia.android.app.site;

/**
 * Posts a JSON payload to the site's client event path as the form field "events", through the
 * transport, and hands the finished message to the observer.
 */
public class SiteRequestExecutor {
    public static final String CLIENT_EVENTS_PATH = "track/events";
    private static final int POST = 2;

    private final SiteTransport transport;

    /**
     * The session travels in the request and the transport; the executor needs none of its own.
     */
    public SiteRequestExecutor(SiteSession session, SiteTransport transport) {
        this.transport = transport;
    }

    public void execute(SuSiteRequestObserver observer, SiteRequest request, String json) {
        SiteMessage message = new SiteMessage();
        message.params.put("_type", POST);
        message.params.put("REQUEST_PATH", CLIENT_EVENTS_PATH);
        message.params.put("events", json);

        transport.send(request, message);

        if (observer != null) {
            observer.onResponse(message);
        }
    }
}
