/*
 * Holds three push notification switches read from the keys receive-conversation-invite,
 * receive-conversation-comment-added and receive-new-followers. An absent key leaves its switch
 * unchanged, which is false on a new instance. getBoolean throws JSONException for a value that is
 * neither a boolean nor the text true or false. The model has no key, is not cacheable and never
 * validates.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the user's push notification settings.
 */
public class SuPushNotificationSettings extends SuDataModelJson {
    private boolean conversationInvite;
    private boolean conversationComment;
    private boolean newFollowers;

    public SuPushNotificationSettings() {}

    public SuPushNotificationSettings(SuDataModelFactory factory) {
        super(factory);
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException{
        if (json.has("receive-conversation-invite")) {
            this.conversationInvite = json.getBoolean("receive-conversation-invite");
        }
        if (json.has("receive-conversation-comment-added")) {
            this.conversationComment = json.getBoolean("receive-conversation-comment-added");
        }
        if (json.has("receive-new-followers")) {
            this.newFollowers = json.getBoolean("receive-new-followers");
        }
    }

    public boolean getNewFollowers() {
        return newFollowers;
    }

    public boolean getConversationComment() {
        return conversationComment;
    }

    public boolean getConversationInvite() {
        return conversationInvite;
    }

    /**
     * The labels differ from the field names: mEnableSharing shows conversationInvite,
     * mEnableComments shows conversationComment and mEnableFollowers shows newFollowers.
     */
    @Override
    public String toString() {
        String ret = "SuPushNotificationSettings: ";
        ret += "\n*** mEnableSharing: " + conversationInvite;
        ret += "\n*** mEnableComments: " + conversationComment;
        ret += "\n*** mEnableFollowers: " + newFollowers;
        return ret;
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
