/*
 * Parses one comment: an optional nested user obtained through the factory, then the body with its
 * timestamp and URL id.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SuComment extends SuDataModelJson {

    public SuUser user;
    public String body;
    public long timestamp2;
    public String urlId;

    public SuComment(SuDataModelFactory factory) {
        super(factory);
    }

    @Override
    protected void parseJson(JSONObject result) throws ParseException, JSONException {
        super.parseJson(result);

        // Check for nested user
        if (result.has("user")) {
            JSONObject userJson = result.getJSONObject("user");
            // The user instance comes from the factory, keyed by the nested userid, and is then
            // filled from the nested object.
            user = factory.getOrCreate(SuUser.class, userJson.get("userid"));
            user.parse(userJson);
        }

        // Parse basic comment
        if (result.has("body")) {
            // timestamp and urlid are read only inside this block, so a comment without a body
            // leaves both unset; carriage returns in the body become spaces.
            body = result.getString("body").replace('\r', ' ');

            if (result.has("timestamp")) {
                // The timestamp must be decimal text: "12345" gives 12345, while a non-numeric
                // value throws NumberFormatException out of parseJson.
                timestamp2 = Long.parseLong(result.getString("timestamp"));
            }

            if (result.has("urlid")) {
                urlId = result.getString("urlid");
            }
        }
    }

    @Override
    public String getKey() {
        return "body";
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
