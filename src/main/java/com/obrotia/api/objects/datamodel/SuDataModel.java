/*
 * Base of the data models: each one parses a payload, says whether it is cacheable, names its key
 * field, validates itself and can be watched as an Observable. parseCollection fills one page of a
 * PagedList from a JSON array, getting each element from the factory by its key and parsing into
 * it. parseNestedCollection does the same for a values array inside a nested object.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.SUPrefs;
import com.obrotia.api.exceptions.SuException;
import com.obrotia.api.internal.SuDataModelFactory;
import com.obrotia.api.util.paging.PagedList;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The abstract class for all data model objects, such as conversations
 */
public abstract class SuDataModel extends Observable {
    /**
     * Null with the no-arg constructor; parseCollection dereferences it, so models that parse
     * collections need the factory constructor.
     */
    protected SuDataModelFactory factory = null;

    public SuDataModel() { }

    public SuDataModel(SuDataModelFactory factory) {
        this.factory = factory;
    }

    public abstract void parse(Object obj) throws ParseException,JSONException;

    public abstract boolean isCacheable();

    /**
     * Return the unique key of the request object for caching purpose.
     */
    public abstract String getKey();

    public abstract boolean validate(HashMap<String, Object> key);

    /***
     * Callback for retrieved data; does nothing by default.
     */
    public void onData(Object url) {
    }

    /***
     * Callback for a failed retrieval; does nothing by default.
     */
    public void onError(HashMap<String,Object> url,SuException e) {
    }

    public boolean isOffline(){
        return false;
    }

    protected <E extends SuDataModel> void parseCollection(JSONObject json, String keyName, PagedList<E> entries, E list, Class<E> cls) throws ParseException,JSONException {
        JSONArray jsonList = json.optJSONArray(keyName);
        if (jsonList == null) {
            return;
        }

        // State 2 marks a sized list, so only the first page sets the size from _total, keeping
        // the current size when _total is absent.
        if (entries.getState() != 2) {
            entries.setSize(json.optInt("_total", entries.getSize()));
        }
        int i = 0;
        int size = json.optInt("_limit", 0);
        int offset = json.optInt("_offset", 0);
        // This instance is used only to ask the class for its key name.
        SuDataModel obj = factory.getOrCreate(cls,null);
        long maxCount = entries.isGrowable() ? Long.MAX_VALUE : (long)entries.getSize();

        // Example: _offset 20, 6 elements and a non-growable list of size 22 fill only positions
        // 20 and 21.
        for(int k = jsonList.length(); i < k && offset + i < maxCount; i++) {
            int n = offset + i;
            JSONObject o = jsonList.getJSONObject(i);
            SuDataModel enty = factory.getOrCreate(cls,o.get(obj.getKey()));
            enty.parse(o);
            entries.set(n,(E)enty);
        }
        // When the page returned fewer than _limit elements and the two SUPrefs.fromHighNibble
        // values match, filling stops at i and no placeholders are written. Otherwise list fills
        // the rest of the page: _offset 20, _limit 10 and 6 elements put list at 26 to 29.
        size = i < size && SUPrefs.fromHighNibble(offset) == SUPrefs.fromHighNibble(entries.getSize())?i:size;
        if (list != null) {
            for(; i < size && offset + i < maxCount; i++) {
                int n = offset + i;
                entries.set(n,list);
            }
        }
        if (entries.getState() != 2) {
            entries.setState((short)2);
        }
    }

    protected <E extends SuDataModel> void parseNestedCollection(JSONObject json, String nestedKey, PagedList<E> entries, E list, final Class<E> cls) throws ParseException,JSONException {
        JSONObject nested = json.optJSONObject(nestedKey);
        if (nested == null) {
            return;
        }
        parseCollection(nested, "values", entries, list, cls);
    }
}
