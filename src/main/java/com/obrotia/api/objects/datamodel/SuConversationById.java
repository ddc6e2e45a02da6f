/*
 * Parses a conversation fetched by id into its topic, participants and chat events, each held by
 * its own model and filled only when its key is present. Unlike the other models here, parseJson
 * does not call the superclass parser.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;
import com.obrotia.api.util.paging.PagedList;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SuConversationById extends SuDataModelJson {

    public SuConversationById(SuDataModelFactory factory) {
        super(factory);
    }

    public String id;
    public SuConversationTopic topic;
    public SuConversationParticipants participants;
    public SuConversationChatEvents events;

    /**
     * Returns a new empty list when no participants were parsed, so callers can iterate without a
     * null check.
     */
    public PagedList<SuConversationParticipant> getParticipants() {
        return participants == null ? new PagedList<SuConversationParticipant>(false)
                : participants.entries;
    }

    @Override
    public void parseJson(JSONObject result) throws ParseException, JSONException {
        // Each section is replaced only when its key exists; a later response without events keeps
        // the events from an earlier parse on the same object.
        if (result.has("id")) {
            this.id = result.getString("id");
        }

        if (result.has("topic")) {
            JSONObject unparsedTopic = result.getJSONObject("topic");
            // The topic is built without the factory, unlike participants and events.
            this.topic = new SuConversationTopic();
            this.topic.parseJson(unparsedTopic);
        }

        // Parse and add current participants
        if (result.has("participants")) {
            participants = new SuConversationParticipants(factory);
            participants.parseEntries(result, "participants");
        }

        // Add chat events
        if (result.has("events")) {
            events = new SuConversationChatEvents(factory);
            events.parseEntries(result, "events");
        }
    }

    /**
     * events is left out of this text.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SuConversationById: ");
        sb.append("\n*** mId: " + this.id);

        if (this.topic != null)
            sb.append("\n*** : " + this.topic.toString());

        if (participants != null)
            sb.append("\n*** : " + participants);
        return sb.toString();
    }

    // ////////////////////////////////////////////////////////////////
    //
    // OVERRIDE METHODS
    //
    // ////////////////////////////////////////////////////////////////

    @Override
    public String getKey() {
        return "conversationById";
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public boolean validate(HashMap<String, Object> headers) {
        return false;
    }

}
