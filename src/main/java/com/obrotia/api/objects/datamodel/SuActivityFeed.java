/*
 * Parses an activity feed response into an array of SuActivity entries, keeping only those whose
 * group resolved to something other than NONE.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuActivityFeed extends SuDataModelJson
{
    public SuActivity[] activities;

    public SuActivityFeed(SuDataModelFactory factory)
    {
        super(factory);
        activities = new SuActivity[0];
    }

    /**
     * Returns false whether or not the REQUEST_API_METHOD header is present.
     */
    @Override
    public boolean validate(HashMap<String, Object> headers)
    {
        String api = (String) headers.get("REQUEST_API_METHOD");

        if (api == null)
        {
            return false;
        }

        return false;
    }

    @Override
    protected void parseJson(JSONObject result) throws ParseException, JSONException
    {
        super.parseJson(result);

        // Expects result.activities.values to be an array; a missing key throws JSONException, and
        // an activities value that is not an object fails the cast.
        JSONArray unparsedActivites = (JSONArray) ((JSONObject) result.get("activities")).get("values");
        List<SuActivity> buf = new ArrayList<SuActivity>();
        for (int i = 0; i < unparsedActivites.length(); i++)
        {
            SuActivity act = new SuActivity(this.factory, unparsedActivites.getJSONObject(i));
            // Entries with group NONE are left out, including those whose required fields failed
            // to parse; e.g. three JSON items with one unknown group yield an array of two.
            if ((act != null) && (act.group != SuActivity.ActivityGroup.NONE))
                buf.add(act);
        }
        activities = new SuActivity[buf.size()];
        for (int i = 0; i < activities.length; i++)
            activities[i] = buf.get(i);
    }

    // ////////////////////////////////////////////////////////////////
    //
    // OVERRIDE METHODS
    //
    // ////////////////////////////////////////////////////////////////

    @Override
    public String getKey()
    {
        return "activity";
    }

    @Override
    public boolean isCacheable()
    {
        return false;
    }

}
