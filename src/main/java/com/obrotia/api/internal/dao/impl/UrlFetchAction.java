/*
 * Fetches the url from the params with a GET and passes the response body stream directly to the
 * model's parse.
 */
package com.obrotia.api.internal.dao.impl;

import com.obrotia.api.ApiRequest;
import com.obrotia.api.internal.ApiSession;

import java.io.IOException;
import java.text.ParseException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;

public class UrlFetchAction extends BaseHttpAction {
    public UrlFetchAction(ApiSession context) {
        super(context);
    }

    @Override
    public void execute(ApiRequest apiRequest) throws IOException, ParseException, JSONException {
        request = new HttpGet((String) apiRequest.params.get("url"));

        // No status check is made here, so the model's parse receives the body of any response,
        // error statuses included.
        final HttpResponse response = context.httpClient.execute(request);
        final HttpEntity entity = response.getEntity();
        apiRequest.model.parse(entity.getContent());
    }
}
