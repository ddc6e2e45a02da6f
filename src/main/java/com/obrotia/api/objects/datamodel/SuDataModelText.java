/*
 * Base for models built from a text payload: parse hands a String to the subclass's parseText and
 * throws ClassCastException for anything else, null included, holding the model's lock while it
 * runs.
 */
package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;

import java.text.ParseException;

import org.json.JSONException;

/**
 * Represents SuDataModelText
 */
public abstract class SuDataModelText extends SuDataModel {
    public SuDataModelText() { }

    public SuDataModelText(SuDataModelFactory factory) {
        super(factory);
    }

    @Override
    public synchronized void parse(Object obj) throws ParseException,JSONException {
        if (obj instanceof String) {
            parseText((String)obj);
        } else {
            // fail, throw exception, this shouldn't ever happen.
            throw new ClassCastException();
        }
    }

    protected abstract void parseText(final String text) throws ParseException,JSONException;
}
