/*
 * Holds a conversation auth token parsed from the token key; a response without it leaves the
 * earlier value, which is null at first. Like the other conversation models, it has no key, is not
 * cacheable and never validates.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SuConversationAuthToken extends SuDataModelJson {
    private String token;

    public SuConversationAuthToken() {}

    public SuConversationAuthToken(SuDataModelFactory factory) {
        super(factory);
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        if (json.has("token")) {
            this.token = json.getString("token");
        }
    }

    public String getToken() {
        return this.token;
    }

    /**
     * Prints the token in plain text on a second line.
     */
    @Override
    public String toString() {
        String ret = "SuConversationsAuthToken: ";
        ret += "\n*** mToken: " + this.token;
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
