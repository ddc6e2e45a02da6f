package com.obrotia.android.app.site;

/**
 * Hears the outcome of a site request, on the thread that ran it.
 */
public interface SuSiteRequestObserver {
    public void onResponse(SiteMessage message);
}
