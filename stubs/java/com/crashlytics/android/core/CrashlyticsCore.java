// Stand-in for the Crashlytics crash-reporting SDK: keeps the keys and user fields the app sets.
package com.crashlytics.android.core;

import java.util.HashMap;
import java.util.Map;

public class CrashlyticsCore {

    private final Map<String, String> keys = new HashMap<>();
    private String userName;
    private String userEmail;
    private String userIdentifier;

    public void setString(String key, String value) {
        keys.put(key, value);
    }

    public void setUserName(String name) {
        userName = name;
    }

    public void setUserEmail(String email) {
        userEmail = email;
    }

    public void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }
}
