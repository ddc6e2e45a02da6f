/*
 * Holds a paged list of users parsed from a users key; validate stays false until a response
 * containing that key has been parsed.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;
import com.obrotia.api.util.paging.PagedList;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SuUserList extends SuDataModelJson {

    public PagedList<SuUser> users;

    public SuUserList(SuDataModelFactory factory) {
        super(factory);
    }

    @Override
    public boolean validate(HashMap<String, Object> headers) {
        return (users != null);
    }

    @Override
    protected void parseJson(JSONObject result) throws ParseException, JSONException {
        super.parseJson(result);

        // Without a users key the list keeps its previous value, which is null on a fresh object.
        if (!result.has("users")) {
            return;
        }

        // Parse the users list
        users = new PagedList<SuUser>(true);
        // A new SuUser built on the same factory is passed where other models pass a shared empty
        // placeholder.
        parseNestedCollection(result, "users", users, new SuUser(factory), SuUser.class);
    }

    @Override
    public String getKey() {
        return "users";
    }

    @Override
    public boolean isCacheable() {
        return false;
    }
}
