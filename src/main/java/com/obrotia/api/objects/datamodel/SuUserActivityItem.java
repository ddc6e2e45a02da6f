/*
 * Builds an activity item from a JSON object: id, read flag, group and occurrence time are read as
 * required keys, while message, source user and url id are optional. Parse errors are printed
 * rather than thrown, so a failed parse still yields an object.
 */
package com.obrotia.api.objects.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

public class SuUserActivityItem {
    public String id;
    public boolean read;
    public ActivityGroup group;
    public String occurred;
    public boolean anonymous;

    public int sourceUserId = -1;
    public ActivitySource source;
    public String urlId = null;
    public String message = null;

    public SuUrl type;

    public SuUserActivityItem() {
    }

    public SuUserActivityItem(final JSONObject jsonObject) {
        // Keys are read in order, so a JSONException stops at the failing key and leaves that
        // field and every later one at its default.
        try {
            id = jsonObject.getString("id");
            read = jsonObject.getBoolean("read");
            group = ActivityGroup.fromName(jsonObject.getString("group"));
            occurred = jsonObject.getString("occurred");
            if (jsonObject.has("message")) {
                message = jsonObject.getString("message");
            }
            // A missing sourceUserId marks the item anonymous and leaves sourceUserId at -1.
            if (jsonObject.has("sourceUserId")) {
                anonymous = false;
                sourceUserId = jsonObject.getInt("sourceUserId");
            } else {
                anonymous = true;
            }
            if (jsonObject.has("urlId")) {
                urlId = jsonObject.getString("urlId");
            }
        } catch (final NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
