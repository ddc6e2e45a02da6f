package com.obrotia.android.app.site;

/**
 * A site request succeeded when it ran to its end without an error.
 */
public class SiteResponseChecker {
    public static boolean isSuccess(SiteMessage message) {
        return message.error == null;
    }
}
