// Stand-in for the Facebook Android SDK's com.facebook.login.LoginResult (Facebook login cannot be reached here).
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return accessToken.getPermissions();
    }

    public Set<String> getRecentlyDeniedPermissions() {
        return accessToken.getDeclinedPermissions();
    }
}
