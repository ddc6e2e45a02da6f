package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stumblers found among the user's contacts or friends on a linked network. The reply holds them
 * under "friends", either as {"values":[...]} or as a bare array; each entry is a user (fields as
 * in a user reply, "userid" required) with the "name", "email" and "source" it was found under.
 */
public class FriendsResult extends SuDataModelJson {

    public List<SuUserEntry> friends = new ArrayList<SuUserEntry>();

    public FriendsResult(SuDataModelFactory factory) {
        super(factory);
    }

    @Override
    protected void parseJson(JSONObject json) throws ParseException, JSONException {
        super.parseJson(json);
        friends.clear();
        JSONArray values = json.optJSONArray("friends");
        if (values == null && json.optJSONObject("friends") != null) {
            values = json.getJSONObject("friends").optJSONArray("values");
        }
        if (values != null) {
            for (int i = 0; i < values.length(); i++) {
                SuUserEntry entry = new SuUserEntry(factory);
                entry.parseJson(values.getJSONObject(i));
                friends.add(entry);
            }
        }
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public boolean validate(HashMap<String, Object> params) {
        // Never answered from cache: every search goes to the server.
        return false;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }
}
