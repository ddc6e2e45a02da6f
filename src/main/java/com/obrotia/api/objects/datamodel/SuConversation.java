/*
 * Builds a conversation from JSON: scalar fields are copied when their keys exist, while
 * participants, message and originator are each handed to their own parser with this model's
 * factory. getParticipants turns a missing participants block into an empty list. The model
 * reports no key and is not cacheable, so MockDaoImpl parses responses straight into the request's
 * existing instance.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;
import com.obrotia.api.objects.SuMessage;
import com.obrotia.api.util.paging.PagedList;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a ObroTia conversation.
 */
public class SuConversation extends SuDataModelJson {
    public String id;
    public String url;
    public String title;
    public String thumbnail;
    public boolean muted;
    public SuConversationTopic topic;
    public SuConversationParticipants participants;
    public SuConversationOriginator originator;
    public SuMessage message;

    public SuConversation() {}

    public SuConversation(SuDataModelFactory factory) {
        super(factory);
    }

    @Override
    public void parseJson(JSONObject json) throws ParseException,JSONException {

        if (json.has("id")) {
            this.id = json.getString("id");
        }

        if (json.has("url")) {
            this.url = json.getString("url");
        }

        if (json.has("title")) {
            this.title = json.getString("title");
        }

        if (json.has("thumbnail")) {
            this.thumbnail = json.getString("thumbnail");
        }

        // The JSON key is mute, not muted.
        if (json.has("mute")) {
            this.muted = json.getBoolean("mute");
        }

        // A participants key replaces the whole block; parseEntries reads the list under that same
        // key.
        if (json.has("participants")) {
            this.participants = new SuConversationParticipants(factory);
            this.participants.parseEntries(json, "participants");
        }

        if (json.has("message")) {
            this.message = new SuMessage(json.getJSONObject("message"));
        }

        if (json.has("originator")) {
            this.originator = new SuConversationOriginator(factory);
            this.originator.parseJson(json.getJSONObject("originator"));
        }
    }

    /**
     * Returns a new empty PagedList(false) rather than null when no participants were parsed; that
     * list is not stored, so changes a caller makes to it are not kept.
     */
    public PagedList<SuConversationParticipant> getParticipants() {
        if (this.participants == null) {
            return new PagedList<SuConversationParticipant>(false);
        } else {
            return this.participants.entries;
        }
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public boolean validate(HashMap<String, Object> key) {
        return false;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }
}
