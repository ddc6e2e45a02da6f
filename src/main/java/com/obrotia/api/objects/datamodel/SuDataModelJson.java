/*
 * Base for models backed by a JSON object: parse accepts a JSONObject or its text, and both reach
 * parseJson, whose base version records _timestamp and _success.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents json data model object
 */
public abstract class SuDataModelJson extends SuDataModelText {
    /**
     * Null until a parse runs; optBoolean then sets it to false when _success is missing.
     */
    public Boolean success = null;
    public long timestamp;
 
    public SuDataModelJson() { }

    public SuDataModelJson(SuDataModelFactory factory) {
        super(factory);
    }

    /**
     * Synchronized on the model, so two parses into one instance don't interleave; any other type,
     * null included, throws ClassCastException.
     */
    @Override
    public synchronized void parse(Object obj) throws ParseException,JSONException {
        if (obj instanceof JSONObject) {
            parseJson((JSONObject)obj);
        } else if (obj instanceof String) {
            parseText((String)obj);
        } else {
            // fail, throw exception, this shouldn't ever happen.
            throw new ClassCastException();
        }
    }

    @Override
    protected void parseText(final String json) throws ParseException,JSONException {
        parseJson(new JSONObject(json));
    }

    protected void parseJson(JSONObject json) throws ParseException, JSONException {
        this.timestamp = json.optLong("_timestamp");
        this.success = json.optBoolean("_success");
    }
}
