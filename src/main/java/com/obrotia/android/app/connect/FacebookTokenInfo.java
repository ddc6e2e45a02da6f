package com.obrotia.android.app.connect;

/**
 * A Facebook access token and the time it expires, in milliseconds since the epoch.
 */
public class FacebookTokenInfo {
    private final String accessToken;
    private final long expiration;

    public FacebookTokenInfo(String accessToken, long expiration) {
        this.accessToken = accessToken;
        this.expiration = expiration;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiration() {
        return expiration;
    }
}
