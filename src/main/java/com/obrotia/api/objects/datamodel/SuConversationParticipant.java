/*
 * Holds one participant of a conversation, parsed key by key from JSON and exposed through
 * read-only getters; conversationUrl is visible only through toString. getKey names id, which
 * SuDataModel.parseCollection reads from each list element to fetch the matching instance from the
 * factory before parsing into it.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SuConversationParticipant extends SuDataModelJson {
    private String id;
    private String email;
    private String name;
    private String suUserName;
    /**
     * -1 marks a participant whose JSON had no suUserId.
     */
    private int suUserId = -1;
    private String thumbnail;
    private String conversationUrl;

    public SuConversationParticipant() {}

    public SuConversationParticipant(SuDataModelFactory factory) {
        super(factory);
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        if (json.has("id")) {
            this.id = json.getString("id");
        }

        if (json.has("email")) {
            this.email = json.getString("email");
        }

        if (json.has("name")) {
            this.name = json.getString("name");
        }

        if (json.has("suUserName")) {
            this.suUserName = json.getString("suUserName");
        }

        if (json.has("suUserId")) {
            this.suUserId = json.getInt("suUserId");
        }

        if (json.has("thumbnail")) {
            this.thumbnail = json.getString("thumbnail");
        }

        if (json.has("conversationUrl")) {
            this.conversationUrl = json.getString("conversationUrl");
        }
    }

    public String getId() {
        return id;
    }

    public String getSuUserName() { return suUserName; }

    public int getSuUserId() {
        return suUserId;
    }

    public String getThumbnail() { return thumbnail; }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Lists every field on its own line, e.g. an entry parsed with only id abc prints mId: abc,
     * null for the other text fields and mUserId: -1.
     */
    @Override
    public String toString() {
        String ret = "SuConversationParticipant: ";
        ret += "\n*** mId: " + this.id;
        ret += "\n*** mEmail: " + this.email;
        ret += "\n*** mName: " + this.name;
        ret += "\n*** mUserId: " + this.suUserId;
        ret += "\n*** mUserName: " + this.suUserName;
        ret += "\n*** mThumbnail: " + this.thumbnail;
        ret += "\n*** mConversationUrl: " + this.conversationUrl;
        return ret;
    }

    /**
     * parseCollection passes each element's id value to factory.getOrCreate; an element without id
     * makes JSONObject.get throw JSONException.
     */
    @Override
    public String getKey() {
        return "id";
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
