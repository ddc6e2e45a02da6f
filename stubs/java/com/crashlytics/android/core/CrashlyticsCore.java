// Stand-in for the Crashlytics crash-reporting SDK's core kit (a reporting service that cannot be reached here):
// the keys and user fields the app sets have nowhere to go, so they are dropped.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    public void setString(String key, String value) {
    }

    public void setUserName(String name) {
    }

    public void setUserEmail(String email) {
    }

    public void setUserIdentifier(String identifier) {
    }
}
