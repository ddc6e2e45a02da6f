package com.obrotia.android.app.site;

import java.io.IOException;

/**
 * Base for one kind of site request: execute sends the message over the session and throws when
 * the site does not accept it.
 */
public abstract class SiteRequest {
    protected SiteSession session;

    public SiteRequest(SiteSession session) {
        this.session = session;
    }

    public abstract void execute(SiteMessage message) throws IOException;
}
