package com.obrotia.android.app.cache;

import java.util.HashSet;
import java.util.Set;

/**
 * Ids of conversation participants the user has blocked, shared by every conversation screen;
 * emptied at sign-out.
 */
public class SuParticipantsBlockedCache {

    private static SuParticipantsBlockedCache instance;

    private final Set<String> blockedIds = new HashSet<String>();

    public static synchronized SuParticipantsBlockedCache getInstance() {
        if (instance == null) {
            instance = new SuParticipantsBlockedCache();
        }
        return instance;
    }

    public synchronized void clear() {
        blockedIds.clear();
    }
}
