/*
 * Holds one shared set of conversation ids for the whole process. Every instance method locks on
 * the instance, and getInstance locks on the class, so concurrent first calls still create a
 * single cache.
 */
package com.obrotia.android.app.cache;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Ids of the conversations kept on this device, shared by every conversation screen.
 */
public class ConversationCache {

    private static ConversationCache instance;

    private final Set<String> conversationIds = new HashSet<String>();

    public static synchronized ConversationCache getInstance() {
        if (instance == null) {
            instance = new ConversationCache();
        }
        return instance;
    }

    public synchronized boolean hasConversation(String conversationId) {
        // An empty or null id answers false without asking the set.
        return !TextUtils.isEmpty(conversationId) && conversationIds.contains(conversationId);
    }

    public synchronized void clear() {
        conversationIds.clear();
    }
}
