// Stand-in for the Facebook Android SDK's com.facebook.FacebookSdk (the real service cannot be reached here).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /** Nothing to set up: the stand-ins reach no Facebook server. */
    public static void sdkInitialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
    }
}
