package com.obrotia.android.app.site;

import java.util.HashMap;

/**
 * One request to the web site: "_type" picks the HTTP verb, "REQUEST_PATH" the path and the other
 * entries become parameters. error holds what stopped the request, or stays null.
 */
public class SiteMessage {
    public final HashMap<String, Object> params = new HashMap<String, Object>();
    public Exception error;
}
