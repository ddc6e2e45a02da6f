// Stand-in for the Facebook Android SDK's com.facebook.FacebookException (the real service cannot be reached here).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
