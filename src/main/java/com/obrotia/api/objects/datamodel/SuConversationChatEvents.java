/*
 * Holds a paged list of conversation chat events read from JSON. parseJson fills entries from the
 * "values" array after the superclass parse, and parseEntries fills the same list from a field the
 * caller names. Both hand parseCollection a new SuConversationChatEvent(factory) and the item
 * class. The model has no key, is never cached, and validate always returns false.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;
import com.obrotia.api.util.paging.PagedList;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SuConversationChatEvents extends SuDataModelJson {
    public PagedList<SuConversationChatEvent> entries = new PagedList<>(true);

    public SuConversationChatEvents(SuDataModelFactory factory) {
        super(factory);
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public boolean validate(final HashMap<String, Object> params) {
        return false;
    }

    @Override
    public void parseJson(JSONObject json) throws ParseException, JSONException {
        super.parseJson(json);
        parseCollection(json, "values", entries, new SuConversationChatEvent(factory), SuConversationChatEvent.class);
    }

    /**
     * Unlike parseJson, this skips super.parseJson and reads only the named array, for responses
     * where the events sit under some field other than "values".
     */
    public void parseEntries(JSONObject json, String fieldNameOfJsonArray)
            throws ParseException, JSONException {
        parseCollection(json, fieldNameOfJsonArray, entries,
                new SuConversationChatEvent(factory), SuConversationChatEvent.class);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SuConversationChatEvents: ");
        // Items come from entries.toList(), so the dump is a size line followed by one line per
        // event; two events give three lines after the header.
        if (entries != null) {
            sb.append("\n*** size: " + entries.getSize());
            Iterator<?> iterator = entries.toList().iterator();
            while (iterator.hasNext()) {
                sb.append("\n*** " + iterator.next());
            }
        }
        return sb.toString();
    }

    @Override
    public boolean isCacheable() {
        return false;
    }
}
