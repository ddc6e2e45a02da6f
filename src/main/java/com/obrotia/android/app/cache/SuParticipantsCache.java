package com.obrotia.android.app.cache;

import android.text.TextUtils;

import com.obrotia.api.objects.datamodel.SuConversationById;
import com.obrotia.api.objects.datamodel.SuConversationParticipant;
import com.obrotia.api.util.paging.PagedList;

import java.util.HashMap;
import java.util.Map;

/**
 * Conversation participants seen so far, by participant id, shared by every conversation screen.
 */
public class SuParticipantsCache {

    private static SuParticipantsCache instance;

    private final Map<String, SuConversationParticipant> participants = new HashMap<String, SuConversationParticipant>();

    public static synchronized SuParticipantsCache getInstance() {
        if (instance == null) {
            instance = new SuParticipantsCache();
        }
        return instance;
    }

    /**
     * Stores every participant of the conversation; a participant seen again replaces the older
     * entry.
     */
    public synchronized void updateFromConversation(SuConversationById conversation) {
        if (conversation == null) {
            return;
        }
        PagedList<SuConversationParticipant> paged = conversation.getParticipants();
        if (paged == null) {
            return;
        }
        for (int i = 0; i < paged.getSize(); i++) {
            SuConversationParticipant participant = paged.get(i);
            if (participant != null && !TextUtils.isEmpty(participant.getId())) {
                participants.put(participant.getId(), participant);
            }
        }
    }

    /**
     * Returns null for an unknown or empty id.
     */
    public synchronized SuConversationParticipant getParticipant(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return participants.get(id);
    }

    public synchronized void clear() {
        participants.clear();
    }
}
