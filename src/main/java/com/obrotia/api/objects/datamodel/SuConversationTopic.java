/*
 * Holds a conversation topic's id, type, title and thumbnail, each copied from JSON only when its
 * key is present, so a later partial parse keeps the other values. It is not cacheable and never
 * validates, and getKey names topic.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SuConversationTopic extends SuDataModelJson {
    public String id;
    public String type;
    public String title;
    public String thumbnail;

    public SuConversationTopic() {}

    public SuConversationTopic(SuDataModelFactory factory) {
        super(factory);
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        if (json.has("id")) {
            this.id = json.getString("id");
        }

        if (json.has("type")) {
            this.type = json.getString("type");
        }

        if (json.has("title")) {
            this.title = json.getString("title");
        }

        if (json.has("thumbnail")) {
            this.thumbnail = json.getString("thumbnail");
        }
    }

    /**
     * When a collection is parsed with this class, parseCollection looks each element up by its
     * topic value.
     */
    @Override
    public String getKey() {
        return "topic";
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
