// Stand-in for the Facebook Android SDK's com.facebook.CallbackManager (Facebook login cannot be reached here).
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // The stand-in login answers its callback directly, so no activity result is pending.
                    return false;
                }
            };
        }
    }
}
