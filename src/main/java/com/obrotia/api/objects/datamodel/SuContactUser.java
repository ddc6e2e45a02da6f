/*
 * Extends the user model with a paged list of contacts, optional credentials and a new-user flag,
 * all parsed after the base user fields.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;
import com.obrotia.api.objects.SuCredentials;
import com.obrotia.api.objects.datamodel.empty.EmptyTag;
import com.obrotia.api.util.paging.PagedList;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SuContactUser extends SuUser {

    public PagedList<SuUser> contacts = new PagedList<SuUser>(false);
    public SuCredentials credentials;
    public boolean newUser;

    public SuContactUser(SuDataModelFactory factory) {
        super(factory);
    }

    @Override
    public boolean validate(HashMap<String, Object> headers) {
        String method = (String) headers.get("REQUEST_API_METHOD");

        // A contact request is valid only when the contacts list is in state 2; every other method
        // falls through to the user checks.
        if ("contact".equals(method)) {
            return (contacts.getState() == 2);
        }

        return super.validate(headers);
    }

    @Override
    protected void parseJson(JSONObject result) throws ParseException, JSONException {
        super.parseJson(result);

        // optBoolean gives false when new_user is absent.
        newUser = result.optBoolean("new_user");
        if (result.has("credentials")) {
            credentials = new SuCredentials(result.getJSONObject("credentials"));
        }

        // ////////////////////////////////////////////////////////////////
        //
        // PARSE LISTS
        //
        // ////////////////////////////////////////////////////////////////

        parseNestedCollection(result, "contacts", contacts, EmptyTag.INSTANCE, SuUser.class);
    }
}
