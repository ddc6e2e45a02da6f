/*
 * Fetches the url from the params with a GET and hands the whole response body, read as a string,
 * to the model's parse.
 */
package com.obrotia.api.internal.dao.impl;

import com.obrotia.api.ApiRequest;
import com.obrotia.api.internal.ApiSession;

import java.io.IOException;
import java.text.ParseException;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONException;

public class TextAction extends BaseHttpAction {

    public TextAction(ApiSession context) {
        super(context);
    }

    @Override
    public void execute(ApiRequest apiRequest) throws IOException, ParseException, JSONException {
        request = new HttpGet((String) apiRequest.params.get("url"));

        // BasicResponseHandler throws HttpResponseException for status codes of 300 and above, so
        // the model is parsed only for successful replies.
        final ResponseHandler<String> response = new BasicResponseHandler();
        final String text = context.httpClient.execute(request, response);
        apiRequest.model.parse(text);
    }
}
