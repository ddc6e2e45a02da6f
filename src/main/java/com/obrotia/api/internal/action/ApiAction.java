/*
 * Base type for request-running actions: each keeps the session passed to its constructor, runs
 * one ApiRequest in execute, and can be stopped through cancel.
 */
package com.obrotia.api.internal.action;

import com.obrotia.api.exceptions.SuException;

import com.obrotia.api.ApiRequest;
import com.obrotia.api.internal.ApiSession;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;

public abstract class ApiAction {
    protected ApiSession context = null;

    public ApiAction(ApiSession context) {
        super();
        this.context = context;
    }

    public abstract void execute(ApiRequest apiRequest) throws IOException, ParseException, JSONException, SuException;

    public abstract void cancel();
}
