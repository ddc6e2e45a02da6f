/*
 * Reads a conversation originator's id, email, conversation url and user id and name from JSON,
 * copying only keys that exist. It is not cacheable and validate always returns false, so its key
 * matters only where a caller reads getKey directly.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SuConversationOriginator extends SuDataModelJson {
    public SuUser user;
    public String id;
	public String email;
    public String suUserName;
    /**
     * Stays -1 until a suUserId key is parsed; getInt throws JSONException if that value is
     * neither a number nor numeric text.
     */
    public int suUserId = -1;
    public String conversationUrl;

    public SuConversationOriginator() {}

    public SuConversationOriginator(SuDataModelFactory factory) {
        super(factory);
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException{
        if (json.has("id")) {
            id = json.getString("id");
        }

        if (json.has("email")) {
            email = json.getString("email");
        }

        if (json.has("conversationUrl")) {
            conversationUrl = json.getString("conversationUrl");
        }

        if (json.has("suUserId")) {
            suUserId = json.getInt("suUserId");
        }

        if (json.has("suUserName")) {
            suUserName = json.getString("suUserName");
        }
    }

    @Override
    public String getKey() {
        return "originator";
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
