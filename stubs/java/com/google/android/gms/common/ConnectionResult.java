// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (Play services cannot be had here).
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int INTERNAL_ERROR = 8;
    public static final int SERVICE_INVALID = 9;
    public static final int API_UNAVAILABLE = 16;

    private final int statusCode;
    /**
     * There is no hasResolution or startResolutionForResult as in the library; callers read this
     * PendingIntent directly.
     */
    private final PendingIntent pendingIntent;

    public ConnectionResult(int statusCode, PendingIntent pendingIntent) {
        this.statusCode = statusCode;
        this.pendingIntent = pendingIntent;
    }

    public int getErrorCode() {
        return statusCode;
    }

    public PendingIntent getResolution() {
        return pendingIntent;
    }
}
