/*
 * Runs a JSON REST call for an ApiRequest and fills the request's data model from the reply.
 * execute reads the request type and API method from the params map, builds the URL with buildUrl
 * and the form-encoded query or body with buildParams, creates the matching HTTP request, adds the
 * session headers, and runs it through the session's HTTP client. The response handler turns the
 * body into a JSONObject in parseResponseBody, throwing ServerErrorException on an error status or
 * a false _success flag. fillModel may then swap the request's model for the instance looked up by
 * its key, and parses the JSON into it. For stumble/ methods, the model's sinceTime and untilTime
 * record when the call started and ended.
 */
package com.obrotia.api.internal.dao.impl;

import android.util.Log;

import com.obrotia.api.ApiRequest;
import com.obrotia.api.PostRequest;
import com.obrotia.api.SUPrefs;
import com.obrotia.api.exceptions.ServerErrorException;
import com.obrotia.api.internal.ApiSession;
import com.obrotia.api.objects.datamodel.GuessesModel;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;
import com.obrotia.api.objects.datamodel.SuUser;
import com.obrotia.api.objects.datamodel.UrlModel;
import com.obrotia.api.util.SuApiLog;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestAction extends BaseHttpAction {
    private static final String TAG = "b";

    /**
     * Params key that holds the API method path; it is used to build the URL and is kept out of
     * the encoded parameters.
     */
    private static final String REQUEST_API_METHOD = "REQUEST_API_METHOD";

    /**
     * JSON key for the success flag; parseResponseBody reads it when the server sends it and adds
     * it otherwise, so a returned object always carries it.
     */
    private static final String SUCCESS = "_success";

    // Request types stored under "_type"
    private static final int GET = 1;
    private static final int POST = 2;
    private static final int DELETE = 3;
    private static final int PUT = 4;
    /**
     * POST_FILE sends the raw jsonObjectKey string as the body instead of the encoded params; see
     * buildParams.
     */
    private static final int POST_FILE = 5;

    public RestAction(ApiSession context) {
        super(context);
    }

    @Override
    public void execute(final ApiRequest apiRequest) throws IOException, ParseException, JSONException {
        SuApiLog.warn(TAG, "processRequest");
        // The _type entry must be present and be an Integer, because unboxing a missing entry into
        // the int throws NullPointerException.
        final int type = (Integer) apiRequest.params.get("_type");
        final String fullMethod = (String) apiRequest.params.get(REQUEST_API_METHOD);
        // The unmodified path is also kept in fullMethod, because the timing and model steps match
        // on its prefix rather than on the full URL.
        final String method = buildUrl(fullMethod);
        // Built once before the switch, so the same string serves as the GET query or as the body
        // for POST, PUT and POST_FILE; DELETE ignores it.
        final String paramData = buildParams(apiRequest);

        switch (type) {
            case POST_FILE: {
                // POST_FILE uses the PostRequest class with the same form content type as POST,
                // but its body is the jsonObjectKey string from buildParams.
                request = new PostRequest(method);
                final StringEntity entity = new StringEntity(paramData);
                entity.setContentType("application/x-www-form-urlencoded");
                ((PostRequest) request).setEntity(entity);
                break;
            }
            case GET: {
                // GET carries the parameters in the query string; since buildParams ends every
                // pair with '&', params {q: "x y"} give the method URL followed by ?q=x+y&.
                request = new HttpGet(method + "?" + paramData);
                break;
            }
            case POST: {
                request = new HttpPost(method);
                final StringEntity entity = new StringEntity(paramData);
                entity.setContentType("application/x-www-form-urlencoded");
                ((HttpPost) request).setEntity(entity);
                break;
            }
            case DELETE:
                // DELETE sends no parameters, so only the URL and headers reach the server.
                request = new HttpDelete(method);
                break;
            case PUT: {
                request = new HttpPut(method);
                final StringEntity entity = new StringEntity(paramData);
                entity.setContentType("application/x-www-form-urlencoded");
                ((HttpPut) request).setEntity(entity);
                break;
            }
            default:
                break;
        }

        // Headers are added after the switch, so the POST_FILE, GET, POST, DELETE and PUT requests
        // all get the same client, token, version and locale headers.
        addHeaders(request, apiRequest.token);

        SuApiLog.info(TAG, "Starting request..");
        SuApiLog.info(TAG, "*** url: " + method);
        SuApiLog.info(TAG, "*** paramData: " + paramData);

        // The start time is taken just before the network call, so together with setResponseTime
        // it brackets the whole round trip.
        setRequestTime(apiRequest, fullMethod);

        // The handler runs inside the client call; an exception it throws, such as
        // ServerErrorException, leaves execute before the response time is set or any model is
        // filled.
        final JSONObject json = context.httpClient.execute(request, new ResponseHandler<JSONObject>() {
            @Override
            public JSONObject handleResponse(final HttpResponse response) throws IOException {
                SuApiLog.warn(TAG, "handleResponse");
                final StatusLine statusLine = response.getStatusLine();
                final int statusCode = statusLine.getStatusCode();
                final HttpEntity entity = response.getEntity();
                String body = null;
                // A response without an entity is treated as an empty body, which only a
                // SuDataModelSuccess model can turn into JSON.
                if (entity != null) {
                    try {
                        body = EntityUtils.toString(entity);
                    } catch (final Exception e) {
                        throw new IOException("Exception - statusCode: " + statusCode + ", body: " + body, e);
                    }
                }
                return parseResponse(apiRequest, body != null ? body : "", statusLine);
            }
        });

        SuApiLog.info(TAG, "Request response:");
        SuApiLog.info(TAG, "*** url: " + method);
        SuApiLog.info(TAG, "*** paramData: " + paramData);
        SuApiLog.info(TAG, "*** response: " + json);

        // untilTime is set only after the reply parsed successfully; an error response leaves it
        // unchanged.
        setResponseTime(apiRequest, fullMethod);

        // A failure inside fillModel is reported to the caller as an IOException.
        if (!fillModel(apiRequest, fullMethod, json)) {
            throw new IOException("Unable to fill the model from the response");
        }
    }

    /**
     * Adds the session config's client id, consumer key, version and user agent, the request's
     * token and two locale headers; the connection type is URL-encoded as UTF-8, and if that fails
     * the header falls back to unknown.
     */
    private void addHeaders(final HttpRequest request, final String token) {
        request.addHeader("X-Su-ClientID", context.config.getClientId());
        request.addHeader("X-Su-AccessTokenKey", token);
        request.addHeader("X-Su-ConsumerKey", context.config.getConsumerKey());
        request.addHeader("X-Su-Version", context.config.getVersion());
        // _locale uses Locale.toString, for example en_US, while Accept-Language below gets the
        // hyphenated en-US form from currentLocale.
        request.addHeader("_locale", Locale.getDefault().toString());
        request.addHeader("Accept-Language", currentLocale());
        request.addHeader("User-Agent", context.config.getUserAgent());
        try {
            request.addHeader("X-Su-Connection", URLEncoder.encode(context.config.getConnectionType(), "utf-8"));
        } catch (final Exception e) {
            SuApiLog.error(TAG, "Exception: " + e.getMessage(), e);
            request.addHeader("X-Su-Connection", "unknown");
        }
    }

    /**
     * Builds the form-encoded string from every params entry except the four control keys; for
     * POST_FILE it instead returns the jsonObjectKey value unchanged, or null when that key is
     * absent.
     */
    private String buildParams(final ApiRequest apiRequest) {
        final StringBuilder paramData = new StringBuilder();
        final int type = (Integer) apiRequest.params.get("_type");
        if (type != POST_FILE) {
            for (final String key : apiRequest.params.keySet()) {
                if (REQUEST_API_METHOD.equals(key) || "_type".equals(key) || "objectKeyValue".equals(key)
                        || "jsonObjectKey".equals(key)) {
                    continue;
                }
                // Each key is encoded in its own try, so a failure is logged through the config
                // and the loop moves on to the next key.
                try {
                    final Object v = apiRequest.params.get(key);
                    // Array values repeat the key with [] once per element: key tags holding {"a",
                    // "b"} gives tags[]=a&tags[]=b&.
                    if (v instanceof Object[]) {
                        final Object[] values = (Object[]) v;
                        for (final Object o : values) {
                            paramData.append(key).append("[]=").append(URLEncoder.encode(String.valueOf(o), "UTF-8"))
                                    .append('&');
                        }
                    } else {
                        // Other values go through String.valueOf, so a null value is sent as the
                        // text null.
                        paramData.append(key).append('=').append(URLEncoder.encode(String.valueOf(v), "UTF-8"))
                                .append('&');
                    }
                } catch (final Exception e) {
                    context.config.log(Log.ERROR, "ExampleApp", e.getMessage());
                }
            }
            return paramData.toString();
        } else {
            return apiRequest.params.containsKey("jsonObjectKey") ? (String) apiRequest.params.get("jsonObjectKey")
                    : null;
        }

    }

    /**
     * Chooses the host by the method's prefix: auth/token, participants and conversations go to
     * one fixed service URL, methods starting with notif go to a fixed host under /api/v2_0/, and
     * all others go to the SUPrefs.domain host under /api/v2_0/.
     */
    private static String buildUrl(final String method) {
        final StringBuilder url = new StringBuilder();
        if (!(method.startsWith("auth/token") || method.startsWith("participants") || method.startsWith("conversations"))) {
            if (method.startsWith("notif")) {
                return "https://www.service.example/api/v2_0/" + method;
            }

            if (SUPrefs.domain.endsWith(".dev.example")) {
                url.append("https://www.");
            } else {
                url.append("https://api.");
            }

            return url.append(SUPrefs.domain).append("/api/v2_0/").append(method).toString();
        } else {
            return "https://svc.service.example/convo/" + method;
        }
    }

    /**
     * Joins the default locale's lower-cased language and upper-cased country with a hyphen; a
     * locale with no country yields a trailing hyphen, for example en-.
     */
    private static String currentLocale() {
        String language = Locale.getDefault().getLanguage();
        if (language != null) {
            language = language.toLowerCase(Locale.getDefault());
        }
        String country = Locale.getDefault().getCountry();
        if (country != null) {
            country = country.toUpperCase(Locale.getDefault());
        }

        return language + "-" + country;
    }

    /**
     * Builds a reply object holding only the _success flag derived from the status code; it is
     * used for bodies that are neither a JSON object nor a JSON array.
     */
    private JSONObject successJson(final int statusCode) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put(SUCCESS, isSuccessStatus(statusCode));
        return json;
    }

    /**
     * Only stumble/ methods are timed, and only on UrlModel or GuessesModel; other models are left
     * untouched.
     */
    private void setRequestTime(final ApiRequest apiRequest, final String fullMethod) {
        if (fullMethod.startsWith("stumble/")) {
            if (apiRequest.model instanceof UrlModel) {
                ((UrlModel) apiRequest.model).sinceTime = System.currentTimeMillis();
            } else if (apiRequest.model instanceof GuessesModel) {
                ((GuessesModel) apiRequest.model).sinceTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Counterpart of setRequestTime that stamps untilTime once the response has been parsed.
     */
    private void setResponseTime(final ApiRequest apiRequest, final String fullMethod) {
        if (fullMethod.startsWith("stumble/")) {
            if (apiRequest.model instanceof UrlModel) {
                ((UrlModel) apiRequest.model).untilTime = System.currentTimeMillis();
            } else if (apiRequest.model instanceof GuessesModel) {
                ((GuessesModel) apiRequest.model).untilTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Rewraps JSON failures as IOException with the status code and body, which fits the response
     * handler's signature; ServerErrorException passes through unwrapped.
     */
    private JSONObject parseResponse(final ApiRequest apiRequest, final String body, final StatusLine statusLine)
            throws IOException {
        try {
            return parseResponseBody(apiRequest, body, statusLine);
        } catch (final JSONException e) {
            throw new IOException("Response is not a valid json object. statusCode: " + statusLine.getStatusCode()
                    + " body = " + body);
        }
    }

    /**
     * Accepts a JSON object as is and wraps a top-level JSON array under values. For a
     * SuDataModelSuccess model, any other body becomes a bare success flag; in every other case
     * the body is rejected as invalid JSON.
     */
    private JSONObject parseResponseBody(final ApiRequest apiRequest, final String body, final StatusLine statusLine)
            throws ServerErrorException, JSONException {
        JSONObject json = null;
        try {
            json = new JSONObject(body);
        } catch (final JSONException e) {
            try {
                // For example, the body [1,2] becomes {"values":[1,2]}.
                final JSONArray arr = new JSONArray(body);
                json = new JSONObject();
                json.put("values", arr);
            } catch (final JSONException e2) {
                if (apiRequest.model instanceof SuDataModelSuccess) {
                    json = successJson(statusLine.getStatusCode());
                }
            }
        }
        if (json == null) {
            throw new JSONException("Not a valid json object");
        }

        // Status codes of 300 and above fail even when the body parsed, and the parsed json is
        // carried in the ServerErrorException for the caller.
        final int statusCode = statusLine.getStatusCode();
        if (!isSuccessStatus(statusCode)) {
            SuApiLog.info(TAG, "Error: " + Log.ERROR + ", Body: " + body);
            throw new ServerErrorException(statusCode, statusLine.getReasonPhrase(), json);
        }

        boolean success;

        // The body's own _success flag overrides the status, so a 200 reply with _success false
        // still fails; it is reported with status 0 and an empty reason.
        final boolean hasSuccessValue = json.has(SUCCESS);
        if (hasSuccessValue) {
            success = json.getBoolean(SUCCESS);
        } else {
            success = isSuccessStatus(statusCode);
            // When the flag is absent it is stored, so the model's parse sees _success either way.
            json.put(SUCCESS, success);
        }

        if (!success) {
            throw new ServerErrorException(0, "", json);
        }

        return json;
    }

    /**
     * For cacheable models, finds the key value and may replace the request's model with the
     * instance requestManager.getModel returns for that class and key. It then parses the json
     * into whichever model is current; any exception is logged and becomes a false return.
     */
    private boolean fillModel(final ApiRequest apiRequest, final String fullMethod, final JSONObject json) {
        try {
            if (apiRequest.model.isCacheable()) {
                final String key = apiRequest.model.getKey();
                // Lookup order for the key value: the objectKeyValue param, then the param named
                // by the model's key, then the top level of the json, then the sub-object named by
                // jsonObjectKey.
                Object keyValue = apiRequest.params.get("objectKeyValue");
                if (keyValue == null) {
                    keyValue = apiRequest.params.get(key);
                }
                // The model is swapped only when the key comes from the response; a key found in
                // params keeps the request's own model.
                if (keyValue == null) {
                    if (json.has(key)) {
                        keyValue = json.get(key);
                    } else if (apiRequest.params.containsKey("jsonObjectKey")) {
                        // getJSONObject throws if jsonObjectKey names no object in the reply,
                        // which ends in a false return.
                        final JSONObject subJsonObject = json
                                .getJSONObject((String) apiRequest.params.get("jsonObjectKey"));
                        keyValue = subJsonObject.get(key);
                    }
                    if (keyValue != null) {
                        final HashMap<String, Object> keys = new HashMap<String, Object>();
                        keys.put(key, keyValue);
                        SuDataModel model = context.requestManager.getModel(apiRequest.model.getClass(), keys);

                        // The times recorded on the request's model are copied over, so the
                        // swapped-in model keeps the stumble/ call's sinceTime and untilTime.
                        if (apiRequest.model instanceof UrlModel) {
                            if (fullMethod.startsWith("stumble/")) {
                                ((UrlModel) model).sinceTime = ((UrlModel) apiRequest.model).sinceTime;
                                ((UrlModel) model).untilTime = ((UrlModel) apiRequest.model).untilTime;
                            }
                        }

                        // The caller holding apiRequest now sees the looked-up model rather than
                        // the one it passed in.
                        apiRequest.model = model;
                    } else {
                        // The catch below turns this into a false return, and execute then turns
                        // that into an IOException.
                        throw new NullPointerException("Unable to retrieve the key value from the server json response");
                    }
                }
            }
            // For SuUser, a path ending in /lists/following sets showFollowedLists to true and one
            // ending in /lists/created sets it to false; other paths leave the flag as it was.
            if (apiRequest.model instanceof SuUser) {
                if (fullMethod.endsWith("/lists/following") || fullMethod.endsWith("/lists/created")) {
                    ((SuUser) apiRequest.model).showFollowedLists = fullMethod.endsWith("/lists/following");
                }
            }
            apiRequest.model.parse(json);
            return true;
        } catch (final Exception e) {
            SuApiLog.error(TAG, "Exception: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Any code below 300 counts as success, so 1xx and 2xx pass, while redirects and errors fail.
     */
    private static boolean isSuccessStatus(final int statusCode) {
        return statusCode < 300;
    }
}
