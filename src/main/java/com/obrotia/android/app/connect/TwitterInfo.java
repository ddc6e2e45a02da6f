/*
 * Holds a Twitter account's OAuth token, token secret, numeric id and screen name. Each field is
 * filled by its setter and read back by its getter, and none of them is checked or defaulted.
 */
package com.obrotia.android.app.connect;

/**
 * The Twitter account an OAuth sign-in returned: its access token and secret, id and screen name.
 */
public class TwitterInfo {
    private String token;
    private String tokenSecret;
    /**
     * Stays 0 until setAccountId is called, while the string fields stay null until set.
     */
    private long accountId;
    private String accountName;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
}
