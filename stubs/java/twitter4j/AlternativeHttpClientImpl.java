// Stand-in for the network side of twitter4j (twitter4j-core 4.0.7 is real; api.twitter.com cannot be reached here).
// twitter4j's HttpClientFactory picks a class of this name before its own HttpURLConnection client, so only the
// transport is replaced. It answers the calls the app makes as Twitter would for the account an access token of the
// form "<user id>-<secret part>" belongs to: account/verify_credentials.json (twitter.getId/getScreenName) and
// statuses/update.json (twitter.updateStatus). Other resources answer 404; a call without such a token answers 401.
package twitter4j;

import twitter4j.auth.Authorization;
import twitter4j.auth.OAuthAuthorization;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

public class AlternativeHttpClientImpl implements HttpClient, java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /** The signed-in Twitter test account (see the oauth.signpost stand-in, which issues its tokens). */
    public static final long TEST_USER_ID = 1000000001L;
    private static final String TEST_SCREEN_NAME = "su_twitter_test";

    /**
     * Shared by every instance and never reset; the first status posted gets 1000000000000000001.
     */
    private static final AtomicLong statusIds = new AtomicLong(1000000000000000000L);

    private final HttpClientConfiguration conf;
    private final Map<String, String> requestHeaders = new HashMap<String, String>();

    public AlternativeHttpClientImpl(HttpClientConfiguration conf) {
        this.conf = conf;
    }

    @Override
    public void addDefaultRequestHeader(String name, String value) {
        // Headers are only stored and handed back; nothing is sent, so they never reach an answer.
        requestHeaders.put(name, value);
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    @Override
    public HttpResponse request(HttpRequest req) throws TwitterException {
        return handle(req.getMethod(), req.getURL(), req.getParameters(), req.getAuthorization());
    }

    @Override
    public HttpResponse request(HttpRequest req, HttpResponseListener listener) throws TwitterException {
        // The listener is ignored; twitter4j's own client hands it each response, but here it is
        // never called.
        return request(req);
    }

    @Override
    public HttpResponse get(String url, HttpParameter[] params, Authorization authorization, HttpResponseListener listener) throws TwitterException {
        return handle(RequestMethod.GET, url, params, authorization);
    }

    @Override
    public HttpResponse get(String url) throws TwitterException {
        return handle(RequestMethod.GET, url, null, null);
    }

    @Override
    public HttpResponse post(String url, HttpParameter[] params, Authorization authorization, HttpResponseListener listener) throws TwitterException {
        return handle(RequestMethod.POST, url, params, authorization);
    }

    @Override
    public HttpResponse post(String url) throws TwitterException {
        return handle(RequestMethod.POST, url, null, null);
    }

    @Override
    public HttpResponse delete(String url, HttpParameter[] params, Authorization authorization, HttpResponseListener listener) throws TwitterException {
        return handle(RequestMethod.DELETE, url, params, authorization);
    }

    @Override
    public HttpResponse delete(String url) throws TwitterException {
        return handle(RequestMethod.DELETE, url, null, null);
    }

    @Override
    public HttpResponse head(String url) throws TwitterException {
        return handle(RequestMethod.HEAD, url, null, null);
    }

    @Override
    public HttpResponse put(String url, HttpParameter[] params, Authorization authorization, HttpResponseListener listener) throws TwitterException {
        return handle(RequestMethod.PUT, url, params, authorization);
    }

    @Override
    public HttpResponse put(String url) throws TwitterException {
        return handle(RequestMethod.PUT, url, null, null);
    }

    private HttpResponse handle(RequestMethod method, String url, HttpParameter[] params, Authorization authorization)
            throws TwitterException {
        String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        long userId = userIdOf(authorization);
        if (userId <= 0) {
            throw error(401, 89, "Invalid or expired token.");
        }
        try {
            if (method == RequestMethod.GET && path.endsWith("/account/verify_credentials.json")) {
                return new Response(conf, 200, user(userId).toString());
            }
            if (method == RequestMethod.POST && path.endsWith("/statuses/update.json")) {
                String text = param(params, "status");
                if (text == null || text.trim().length() == 0) {
                    throw error(403, 170, "Missing required parameter: status.");
                }
                JSONObject status = new JSONObject();
                long id = statusIds.incrementAndGet();
                status.put("id", id);
                status.put("id_str", String.valueOf(id));
                status.put("text", text);
                status.put("created_at", twitterDate(new Date()));
                status.put("user", user(userId));
                return new Response(conf, 200, status.toString());
            }
        } catch (JSONException e) {
            throw new TwitterException(e.getMessage(), e);
        }
        throw error(404, 34, "Sorry, that page does not exist.");
    }

    private static long userIdOf(Authorization authorization) {
        if (!(authorization instanceof OAuthAuthorization)) {
            return -1;
        }
        try {
            String token = ((OAuthAuthorization) authorization).getOAuthAccessToken().getToken();
            int dash = token.indexOf('-');
            // For "1000000001-abc" the dash is at 10 and the id is 1000000001; a leading or
            // trailing dash, a non-numeric prefix or a missing token gives -1, which answers 401.
            return dash > 0 && dash < token.length() - 1 ? Long.parseLong(token.substring(0, dash)) : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    private static JSONObject user(long userId) throws JSONException {
        String screenName = userId == TEST_USER_ID ? TEST_SCREEN_NAME : "user" + userId;
        JSONObject user = new JSONObject();
        user.put("id", userId);
        user.put("id_str", String.valueOf(userId));
        user.put("screen_name", screenName);
        user.put("name", userId == TEST_USER_ID ? "Twitter Test User" : screenName);
        // Every user's creation time is the epoch rather than a real sign-up time.
        user.put("created_at", twitterDate(new Date(0)));
        return user;
    }

    private static String param(HttpParameter[] params, String name) {
        if (params != null) {
            for (HttpParameter p : params) {
                if (name.equals(p.getName())) {
                    return p.getValue();
                }
            }
        }
        return null;
    }

    private static String twitterDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private TwitterException error(int status, int code, String message) {
        String body = "{\"errors\":[{\"code\":" + code + ",\"message\":\"" + message + "\"}]}";
        return new TwitterException(message, new Response(conf, status, body));
    }

    private static final class Response extends HttpResponse {
        Response(HttpClientConfiguration conf, int statusCode, String body) {
            super(conf);
            this.statusCode = statusCode;
            this.responseAsString = body;
        }

        @Override
        public String getResponseHeader(String name) {
            // Only Content-Type is known and any other header is null, unlike a real response,
            // which carries Twitter's full headers.
            return "Content-Type".equalsIgnoreCase(name) ? "application/json;charset=utf-8" : null;
        }

        @Override
        public Map<String, List<String>> getResponseHeaderFields() {
            return Collections.singletonMap("Content-Type", Collections.singletonList("application/json;charset=utf-8"));
        }

        /**
         * Nothing to close, as no connection is ever opened.
         */
        @Override
        public void disconnect() {
        }
    }
}
