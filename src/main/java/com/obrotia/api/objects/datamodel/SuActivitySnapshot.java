/*
 * Holds activity counters and a last-checked value parsed from a flat JSON object, with a
 * multi-line toString for logging.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SuActivitySnapshot extends SuDataModelJson {

    public String lastChecked;
    public int newCount;
    public int totalCount;
    public int unreadCount;

    public SuActivitySnapshot(SuDataModelFactory factory) {
        super(factory);
    }

    /**
     * Gives false in every case, with or without the REQUEST_API_METHOD header.
     */
    @Override
    public boolean validate(HashMap<String, Object> headers) {
        String api = (String) headers.get("REQUEST_API_METHOD");

        if (api == null) {
            return false;
        }

        return false;
    }

    @Override
    protected void parseJson(JSONObject result) throws ParseException, JSONException {
        super.parseJson(result);

        // All four keys are required: getInt and getString throw JSONException on a missing key,
        // and fields read before the failure keep their new values, so {"new":3,"total":10} fails
        // on unread after setting newCount to 3 and totalCount to 10.
        newCount = result.getInt("new");
        totalCount = result.getInt("total");
        unreadCount = result.getInt("unread");
        lastChecked = result.getString("last_checked");
    }

    @Override
    public String toString() {
        String str = "SuUserActivitySnapShot: ";
        str += "\n*** mActivityNewCount: " + this.newCount;
        str += "\n*** mActivityTotalCount: " + this.totalCount;
        str += "\n*** mActivityUnreadCount: " + this.unreadCount;
        str += "\n*** mLastChecked: " + this.lastChecked;
        return str;
    }

    // ////////////////////////////////////////////////////////////////
    //
    // OVERRIDE METHODS
    //
    // ////////////////////////////////////////////////////////////////

    @Override
    public String getKey() {
        return "activitysnapshot";
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

}
