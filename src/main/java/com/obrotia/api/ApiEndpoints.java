package com.obrotia.api;

import android.text.TextUtils;

import com.obrotia.api.callback.ApiClientConfig;
import com.obrotia.api.callback.RequestObserver;
import com.obrotia.api.callback.marker.RequestStatusMarker;
import com.obrotia.api.exceptions.SuException;
import com.obrotia.api.internal.ApiSession;
import com.obrotia.api.internal.RequestManager;
import com.obrotia.api.objects.FindContacts;
import com.obrotia.api.objects.RequestRecord;
import com.obrotia.api.objects.SuCredentials;
import com.obrotia.api.objects.SuStumbleMode;
import com.obrotia.api.objects.datamodel.FeedModel;
import com.obrotia.api.objects.datamodel.FriendsResult;
import com.obrotia.api.objects.datamodel.GuessesModel;
import com.obrotia.api.objects.datamodel.LikesModel;
import com.obrotia.api.objects.datamodel.SuActivityFeed;
import com.obrotia.api.objects.datamodel.SuActivitySnapshot;
import com.obrotia.api.objects.datamodel.SuCategories;
import com.obrotia.api.objects.datamodel.SuContactUser;
import com.obrotia.api.objects.datamodel.SuConversationAuthToken;
import com.obrotia.api.objects.datamodel.SuConversationById;
import com.obrotia.api.objects.datamodel.SuConversationChatEvent;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;
import com.obrotia.api.objects.datamodel.SuDiscoveryInfo;
import com.obrotia.api.objects.datamodel.SuInterestsResponse;
import com.obrotia.api.objects.datamodel.SuList;
import com.obrotia.api.objects.datamodel.SuListItem;
import com.obrotia.api.objects.datamodel.SuPushNotificationSettings;
import com.obrotia.api.objects.datamodel.SuRunnableDataModel;
import com.obrotia.api.objects.datamodel.SuUser;
import com.obrotia.api.objects.datamodel.SuUserEntry;
import com.obrotia.api.objects.datamodel.SuUserList;
import com.obrotia.api.objects.datamodel.SuggestListsModel;
import com.obrotia.api.objects.datamodel.SuggestedNickModel;
import com.obrotia.api.objects.datamodel.TokenModel;
import com.obrotia.api.objects.datamodel.UrlIdModel;
import com.obrotia.api.objects.datamodel.UrlModel;
import com.obrotia.api.objects.datamodel.UrlsModel;
import com.obrotia.api.util.paging.PagedList;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for managing high-level API implementation
 */
public class ApiEndpoints {

    public HttpClient httpClient;
    public SuContactUser loggedInUser = null;
    ApiClientConfig config;
    public ApiSession session;
    protected RequestManager requestExecutor;

    /**
     * Implementation of the api without creating the http classes.
     * @param config client configuration, including the value storage
     * @param session current session
     * @param requestExecutor for executing requests
     */
    public ApiEndpoints(ApiClientConfig config, ApiSession session, RequestManager requestExecutor) {
        this.config = config;
        this.session = session;
        
        this.requestExecutor = requestExecutor;
        
        // The session shares this class's request manager, so both go through the same executor.
        session.requestManager = requestExecutor;
        // initHttpClient must run before the next line. Otherwise the session would receive a null
        // client.
        initHttpClient();
        session.httpClient = httpClient;
    }
    
    public synchronized boolean isSessionActive() {
    	return requestExecutor.hasSession();
    }
    
    /** Reads a value stored for the logged-in user, or returns {@code defaultValue}. */
    public String getStoredValue(final String key, final String defaultValue) {
        // Stored values are keyed by the logged-in user's id. Without user prefs or a user, reads
        // return defaultValue and writes are dropped.
        if (config.getUserPrefs() == null || loggedInUser == null) {
            return defaultValue;
        }
        return config.getUserPrefs().getPref(loggedInUser.userId, key, defaultValue);
    }

    public void putStoredValue(final String key, final String val) {
        if (config.getUserPrefs() == null || loggedInUser == null) {
            return;
        }
        config.getUserPrefs().setPref(loggedInUser.userId, key, val);
    }
    
    public void preloadStoredValues() {
        if (config.getUserPrefs() == null || loggedInUser == null) {
            return;
        }
        config.getUserPrefs().preloadPrefs(loggedInUser.userId);
    }

    /**
     * Drops a cached preference (all of them for null); stored rows stay. Unlike the other store
     * helpers, this one needs no logged-in user and is not keyed by user id.
     */
    public void clearCachedValue(final String key) {
        if (config.getUserPrefs() == null) {
            return;
        }
        config.getUserPrefs().clearCachedPref(key);
    }
    
    /**
     * Clears the session held by the request manager.
     */
    public void clearSession() {
    	requestExecutor.clearSession();
    }
    
    /**
     * Inits the HttpClient for use with API requests.
     */
    void initHttpClient() {
        httpClient = HttpClientFactory.createHttpClient();
    }
    
    /**
     * Puts pagination info into {@code params} for the given page. Each page
     * holds 16 items.
     * @param params params to put page's offset in
     * @param page page to set offset to. 
     */
    void putPagination(HashMap<String, Object> params, int page) {
    	// Every paged request asks for 16 items. The offset comes from SUPrefs.toHighNibble(page),
    	// and preparePagedList uses the same call, so both agree on where a page starts.
    	int offset = SUPrefs.toHighNibble(page);
        params.put("limit", 16);
        params.put("offset", offset);
    }
    
    /**
     * Prepares the paged list for the given page. A list in state 1 is reset to
     * state 0; otherwise the items of the page are cleared so they get re-loaded.
     * 
     * @param list list that will be restored to valid page state.
     * @param page page to be restored.
     */
    <E extends SuDataModel> void preparePagedList(PagedList<E> list, int page) {
        // State 1 means the list only needs its state reset to 0, and no slots are cleared. Any
        // other state clears the 16 slots of the page, so that they are re-loaded.
        short state = list.getState();
        if (state != 1) {
            final int totalSize = list.getSize();
            final int offset = SUPrefs.toHighNibble(page);
            // At most 16 slots are cleared, matching the "limit" sent by putPagination, and
            // clearing stops at the list's size. For example, with an offset of 16 and a size of
            // 20, only positions 16 to 19 are set to null.
            for (int i = 0; i < 16; i++) {
                final int position = offset + i;
                if (position >= totalSize) {
                    return;
                }
                list.set(position, null);
            }
            return;
        }
        list.setState((short) 0);
    }
	
    /**
     * General purpose proxy to provide a callback for client executed calls. This is useful
     * for hooking into the request flow for a compound operation 
     *
     * @param runnable
     */
    public ApiRequest executeRunnable(RequestObserver callback, final Runnable runnable) {
      // The params map is empty, so no API method is set. The runnable runs wherever run() is
      // invoked on the wrapper model.
      ApiRequest result = requestExecutor.createRequest(callback, new SuRunnableDataModel(null) {
            @Override
            public void run() {
                runnable.run();
            }
        }, new HashMap<String, Object>());
        return result;
    }
    
    /**
     * return a bool indicating whether the client believes that a user is
     * logged in.  this helps clients optimize their behavior, although it
     * is not a substitute for checking an api response
     */
    public boolean hasLoggedInUser() {
      return loggedInUser != null;
    }
    
    /** Inits a hash map with api-specific items. */
    protected void initParams(HashMap<String, Object> out,
            String apiMethod, int requestMethodType) {
        putRequestFields(out, apiMethod, requestMethodType, null, null);
    }
    
    /**
     * Puts the request description fields into the given params.
     * 
     * @param out map to append fields to.
     * @param url path to api method.
     * @param requestMethodType HTTP method type of request.
     * @param objectKeyValue Optional value identifying the request type. e.g. for
     * a getUrl request, this would be populated with the particular url id.
     * @param jsonObjectKey optional json response object key.
     */
    private void putRequestFields(HashMap<String, Object> out, String url, int requestMethodType,
            Object objectKeyValue, String jsonObjectKey) {
        
        // Optional fields are left out of the map when null rather than stored as null values.
        out.put("REQUEST_API_METHOD", url);
        out.put("_type", requestMethodType);
        if (objectKeyValue  != null) {
            out.put("objectKeyValue", objectKeyValue);
        }
        if (jsonObjectKey != null) {
            out.put("jsonObjectKey", jsonObjectKey);
        }
    }
	
	/**
	 * Logs in with username and password.
	 * @param callback
	 * @param usernameOrEmail
	 * @param password        
	 */
    public ApiRequest loginWithPassword(RequestObserver callback, final String usernameOrEmail, final String password) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        putRequestFields(params, "auth/login", 2, null, "user");
        params.put("username", usernameOrEmail);
        params.put("password", password);
        
        return requestExecutor.getRequest(callback, SuContactUser.class, params);
    }
    
	public ApiRequest loginWithFacebook(RequestObserver callback, final String fbId, final String fbAccessToken, final long tokenExpiration) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        putRequestFields(params, "fb/login", 2, null, "user");
        params.put("fb_id", fbId);
        params.put("fb_token", fbAccessToken);
        // The expiration is divided by 1000 with integer division and sent as a decimal string, so
        // 5184000999 becomes "5184000". loginWithGoogle sends its value undivided.
        params.put("fb_token_lifetime", Long.toString(tokenExpiration/1000L));

        return requestExecutor.getRequest(callback, SuContactUser.class, params);
    }
    
    
    public ApiRequest linkFacebook(RequestObserver callback, String accessToken, long lifetime) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        initParams(params, "fb/link", 2);
        params.put("fb_token", accessToken);
        // Same integer division by 1000 as in loginWithFacebook, so 1999 becomes "1".
        params.put("fb_token_lifetime", Long.toString(lifetime/1000L));
        return requestExecutor.getRequest(callback, SuDataModelSuccess.class, params);
    }
    
    
    public ApiRequest loginWithGoogle(RequestObserver callback, final String googleId, final String token, final long tokenExpiration) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        putRequestFields(params, "google/login", 2, null, "user");
        params.put("id", googleId);
        params.put("token", token);
        // Unlike the Facebook login, the value is sent without dividing by 1000.
        params.put("token_lifetime", Long.toString(tokenExpiration));

        return requestExecutor.getRequest(callback, SuContactUser.class, params);
    }
    
    
    public ApiRequest linkGoogle(RequestObserver callback, String token) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        initParams(params, "google/link", 2);
        params.put("token", token);
        
        return requestExecutor.getRequest(callback, SuDataModelSuccess.class, params);
    }
    
    
    public ApiRequest signUp(RequestObserver callback, final String email, final String username,
            final String password, final String gender,
            final int birthYear, final int birthMonth, final int birthDay, final boolean findFacebookFriends, 
            String secureToken, boolean agreedToTermsOfServiceAndPrivacyPolicy) {
        
        HashMap<String, Object> params = new HashMap<String, Object>();
        putRequestFields(params, "signup", 2, null, "user");
        params.put("email", email);
        params.put("username", username);
        params.put("password", password);
        params.put("bmonth", birthMonth);
        params.put("bday", birthDay);
        params.put("byear", birthYear);
        // Gender is omitted when empty. The birth date is sent as three separate integers.
        if (!Util.isEmpty(gender)) {
            params.put("gender", gender);
        }
        params.put("findfriends", findFacebookFriends);
        // The terms agreement flag is sent under the "captchapassed" key.
        params.put("captchapassed", agreedToTermsOfServiceAndPrivacyPolicy);
        params.put("token", secureToken);
        
        return requestExecutor.getRequest(callback, SuContactUser.class, params);
    }
    
    /**
     * Trigger an email from the server to reset the password
     * 
     * @param callback
     * @param email
     * @return
     */
    public ApiRequest resetPassword(RequestObserver callback, final String email) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        initParams(params, "auth/resetpassword", 2);
        return requestExecutor.getRequest(callback, SuDataModelSuccess.class, params);
    }
    
    public ApiRequest suggestUsername(RequestObserver callback, final String email) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        initParams(params, "signup/suggestusername", 2);
        return requestExecutor.getRequest(callback, SuggestedNickModel.class, params);
    }
    
    public ApiRequest validateEmail(RequestObserver callback, final String email) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        initParams(params, "signup/validateemail", 2);
        return requestExecutor.getRequest(callback, SuDataModelSuccess.class, params);
    }
    
    public ApiRequest requestToken(RequestObserver callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        
        initParams(params, "auth/requesttoken", 1);
        return requestExecutor.getRequest(callback, TokenModel.class, params);
    }
    
    /**
     * Notifies the lifecycle listener that a user has logged in.
     */
    public void onUserLoggedIn() {
        session.config.getLifecycle().onStart();
    }

    /**
     * Notifies the lifecycle listener that the user has logged out.
     */
    public void onUserLoggedOut() {
        session.config.getLifecycle().onFinish();
    }
    
    public void loginUser(SuContactUser user) throws SuException {
        // A missing user or missing credentials fails with NullPointerException. A second login
        // without logging out fails with SuException code 3.
        if (user == null) {
            throw new NullPointerException("user must not be null");
        }
        if (user.credentials == null) {
            throw new NullPointerException("user must have credentials");
        }
        if (loggedInUser != null) {
            throw new SuException(3, "user already logged in");
        }
        // loggedInUser is set before preloadStoredValues because that method returns early when
        // no user is set. It then preloads the values stored under the new user's id.
        this.loggedInUser = user;
        requestExecutor.setToken(user.credentials.key);
        preloadStoredValues();
        
        onUserLoggedIn();
    }

    /**
     * Sets up the logged-in user from an existing session token.
     */
    public void loginWithSession(String username, int userId,
            String token) throws SuException {
        // Logging in twice fails with code 3, as in loginUser.
        if (loggedInUser != null) {
            throw new SuException(3,
                    "user already logged in");
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", String.valueOf(userId));
        params.put("_locale", Locale.getDefault().getLanguage());
        this.loggedInUser = requestExecutor.getModel(SuContactUser.class, params);
        // The fields are overwritten under the model's lock, replacing whatever getModel returned
        // for the user id, username and credentials.
        synchronized (loggedInUser) {
            loggedInUser.userId = userId;
            loggedInUser.username = username;
            loggedInUser.credentials = new SuCredentials();
            loggedInUser.credentials.scheme = "oauth";
            loggedInUser.credentials.key = token;
        }
        // Values stored under this user id are preloaded only after the user is set, for the same
        // reason as in loginUser.
        requestExecutor.setToken(token);
        preloadStoredValues();

        onUserLoggedIn();
    }
    
    /**
     * Sends the logout request and clears the local user and session.
     */
    public ApiRequest logout(RequestObserver callback, String gcmToken) throws SuException {
        // Logging out with no user fails with code 4, and no request is created.
        if (loggedInUser == null) {
            throw new SuException(4, "No user logged in");
        }
        
        // The logout request is built while the session is still held. After that, local state is
        // dropped at once, without waiting for the server's answer, so hasLoggedInUser() is false
        // as soon as this returns.
        ApiRequest request = logoutRequest(callback, gcmToken);
        loggedInUser = null;
        clearCachedValue(null);
        clearSession();
        onUserLoggedOut();
        return request;
    }
    
    /**
     * Logs out of the current session
     * @return the request
     */
    protected ApiRequest logoutRequest(RequestObserver callback, String gcmToken) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        initParams(params, "auth/logout", 2);
        // The notification token is sent only when it is neither null nor empty.
        if (gcmToken != null && !"".equals(gcmToken)) {
            params.put("notificationToken", gcmToken);
        }
        return requestExecutor.getRequest(callback, SuDataModelSuccess.class, params);
    }
    
    public ApiRequest getUser(RequestObserver callback, int userId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        putRequestFields(params, "user/" + userId, 1, Integer.valueOf(userId), null);
        return requestExecutor.getRequest(callback, SuUser.class, params);
    }
    
    public ApiRequest getUsers(RequestObserver callback, String[] userIds) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        initParams(params, "user/0/users", 1);
        params.put("userids", userIds);
        return requestExecutor.getRequest(callback, SuUserList.class, params);
    }
    
    public ApiRequest getUrls(RequestObserver callback, String[] urlIds) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        initParams(params, "url/urls", 1);
        params.put("urlids", urlIds);
        return requestExecutor.getRequest(callback, UrlsModel.class, params);
    }
    
    public ApiRequest getUrlWithParams(RequestObserver callback, String urlId, HashMap<String, Object> config) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        initParams(params, "url", 1);
        params.put("urlid", urlId);
        return requestExecutor.getRequest(callback, UrlModel.class, params, config);
    }
    
    public ApiRequest getUrl(RequestObserver callback, String urlId) {
    	return getUrlWithParams(callback, urlId, null);
    }
    
    public ApiRequest getUrlWithExtrasParams(RequestObserver callback, String urlOrId, HashMap<String, Object> config) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        putRequestFields(params, "url", 1, null, "url");
        params.put("url", urlOrId);
        return requestExecutor.getRequest(callback, UrlModel.class, params, config);
    }
    
    public ApiRequest getUrlWithExtras(RequestObserver callback, String urlOrId) {
    	return getUrlWithExtrasParams(callback, urlOrId, null);
    }
    
    public ApiRequest getUrlLikers(RequestObserver callback, String urlId, final int page) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        putRequestFields(params, "url/" + urlId + "/likers", 1, urlId, null);
        putPagination(params, page);
        return requestExecutor.getRequest(callback, UrlModel.class, params,
                new RequestManager.ModelCallback<UrlModel>() {
                    @Override
                    public void onModelReady(ApiRequest request, UrlModel model) {
                        // Clears the slots of the requested page in the likers list once the model
                        // is parsed.
                        preparePagedList(model.likers, page);
                    }
                });
    }
    
    public ApiRequest getInterestsForUser(RequestObserver callback, int userId) {
    	HashMap<String, Object> params = new HashMap<String, Object>();
    	putRequestFields(params, "user/"+userId+"/interests", 1, Integer.valueOf(userId), null);
    	// Only the key's presence can carry meaning, since the value is a fresh Object with no
    	// state.
    	params.put("not_for_current_user", new Object());
    	return requestExecutor.getRequest(callback, SuUser.class, params);
    }
	
	public ApiRequest followUser(RequestObserver callback, SuUserEntry user, HashMap<String, Object> params) {
      HashMap<String, Object> params2 = new HashMap<String, Object>();
      int userId = 0;
      
      try {
          if (user != null && user.user != null) {
              userId = user.user.userId;
          }
      } catch (NullPointerException exception) {
          // ignore
      }
      initParams(params2, "connection/follow/" + userId, 2);
      params2.put("source", user.source);
      return requestExecutor.getRequest(callback, SuDataModelSuccess.class, params2, params);
  }
	
	public ApiRequest unfollowUser(RequestObserver callback, SuUser user, HashMap<String, Object> params) {
        HashMap<String, Object> params2 = new HashMap<String, Object>();
        int userId = 0;
        
        try {
            if (user != null) {
                userId = user.userId;
            }
        } catch (NullPointerException exception) {
            // ignore
        }
        initParams(params2, "connection/unfollow/" + userId, 2);
        return requestExecutor.getRequest(callback, SuDataModelSuccess.class, params2, params);
    }
    
    public ApiRequest getFollowing(RequestObserver callback, int userId, final int page) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        putRequestFields(params, "connection/" + userId  + "/following", 1, Integer.valueOf(userId), null);
        // Pagination is sent only when viewing another user. For the logged-in user's own list, or
        // when nobody is logged in, no limit or offset goes out.
        if (loggedInUser != null && loggedInUser.userId != userId) {
            putPagination(params, page);
        }
        return requestExecutor.getRequest(callback, SuUser.class, params,
                new RequestManager.ModelCallback<SuUser>() {
                    @Override
                    public void onModelReady(ApiRequest request, SuUser model) {
                        preparePagedList(model.following, page);
                    }
                });
    }
    
    public ApiRequest getFollowers(RequestObserver callback,int userId, final int page) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        putRequestFields(params, "connection/" + userId + "/followers", 1, Integer.valueOf(userId), null);
        putPagination(params, page);
        return requestExecutor.getRequest(callback, SuUser.class, params,
                new RequestManager.ModelCallback<SuUser>() {
                    @Override
                    public void onModelReady(ApiRequest request, SuUser model) {
                        preparePagedList(model.followers, page);
                    }
                });
    }
    
    /**
     * Requests the mutual connections of the user with {@code userId},
     * up to 500 of them.
     * @param userId the target user
     * @return the request
     */
    public ApiRequest getMutualConnections(RequestObserver callback, int userId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        putRequestFields(params, "connection/" + userId + "/mutual", 1, Integer.valueOf(userId), null);
        putPagination(params, 0);
        // This overrides the limit of 16 that putPagination has just written, so it must come
        // after that call. The offset stays the one computed for page 0.
        params.put("limit", 500);
        return requestExecutor.getRequest(callback, SuUser.class, params,
                new RequestManager.ModelCallback<SuUser>() {
                    @Override
                    public void onModelReady(ApiRequest request, SuUser model) {
                        // Page 0 is prepared, but the request may hold up to 500 entries while
                        // only 16 slots are cleared.
                        preparePagedList(model.followers, 0);
                    }
                });
    }
    
    public ApiRequest getLikeHistory(RequestObserver callback, int userId, final int page) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        putRequestFields(params, "history/"+userId+"/likes/all", 1, Integer.valueOf(userId), null);
        putPagination(params, page);
        return requestExecutor.getRequest(callback, SuUser.class, params, 
                new RequestManager.ModelCallback<SuUser>() {
                    @Override
                    public void onModelReady(ApiRequest request, SuUser model) {
                        preparePagedList(model.likes, page);
                    }
                });
    }
    
    public ApiRequest getStumbleHistory(RequestObserver callback, int userId, final int page) {
    	HashMap<String, Object> params = new HashMap<String, Object>();
    	putRequestFields(params, "history/"+userId+"/stumbles", 1, Integer.valueOf(userId), null);
        putPagination(params, page);
        return requestExecutor.getRequest(callback, SuUser.class, params,
                new RequestManager.ModelCallback<SuUser>() {
                    @Override
                    public void onModelReady(ApiRequest request, SuUser model) {
                        preparePagedList(model.stumbles, page);
                    }
                });
    } 
    
    /**
     * Requests the stream of activities starting at {@code start} with
     * no more than {@code limit} activities.
     * @param callback callback to host app
     * @param start start index to start with
     * @param limit max number of results to return
     * @param scope string indicating the returned scope
     * @return
     */
    public ApiRequest getActivities(RequestObserver callback, int start, int limit, String scope) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        initParams(params, "activities/", 1);
        params.put("start", start);
        params.put("limit", limit);
        params.put("scope", scope);
        return requestExecutor.getRequest(callback, SuActivityFeed.class, params);
    }
    
    /**
     * Requests a snapshot of the activities in the given scope.
     * @param callback callback for the request
     * @param scope scope in which the snapshot is desired.
     * @return
     */
    public ApiRequest getActivitySnapshot(RequestObserver callback, String scope) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        initParams(params, "activities/snapshot", 1);
        params.put("scope", scope);
        return requestExecutor.getRequest(callback, SuActivitySnapshot.class, params);
    }
    
    /**
     * Requests a snapshot of the activities since {@code lastChecked}.
     * @param callback callback for the request
     * @param lastChecked time of the last check. 
     * @param scope scope in which the snapshot is desired.
     * @return
     */
    public ApiRequest getActivitySnapshotSince(RequestObserver callback, String lastChecked, String scope) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Same path as getActivitySnapshot, but with request type 4 and a last_checked value.
        initParams(params, "activities/snapshot", 4);
        params.put("last_checked", lastChecked);
        params.put("scope", scope);
        return requestExecutor.getRequest(callback, SuActivitySnapshot.class, params);
    }
    
    /**
     * Marks the given {@code activityId} as read.
     * @param callback callback for the request
     * @param activityId the id of the activity to be marked as read
     * @return
     */
    public ApiRequest markActivityRead(RequestObserver callback, String activityId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        initParams(params, "activities/" + activityId + "/read", 4);
        params.put("read", true);
        return requestExecutor.getRequest(callback, SuDataModelSuccess.class, params);
    }
    
    public ApiRequest getInterests(RequestObserver callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        initParams(params, "interests", 1);
        return requestExecutor.getRequest(callback, SuInterestsResponse.class, params);
    }
    
    public ApiRequest getSignupInterests(RequestObserver callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        initParams(params, "interests/signup", 1);
        return requestExecutor.getRequest(callback, SuInterestsResponse.class, params);
    }
    
    public ApiRequest updateInterests(RequestObserver callback, String[] interestIds) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        int userId = 0;
        try {
            // With nobody logged in, userId stays 0 and the path becomes "user/0/interests".
            userId = loggedInUser.userId;
        } catch (NullPointerException exception) {
            // ignore
        }
        initParams(params, "user/" + userId + "/interests", 2);
        params.put("interests", interestIds);
        return requestExecutor.getRequest(callback, SuDataModelSuccess.class, params);
    }
    
    /**
     * Reduced stumble request
     * @see #stumble(RequestObserver, SuStumbleMode, String[], String[], boolean, boolean, int, HashMap)
     */
	public ApiRequest stumble(RequestObserver callback, SuStumbleMode mode, String[] localUrlIds,
			String[] filters, int guesses, HashMap<String, Object> config) {
		// This overload always asks for guesses only, without ad-hole prefill.
		return stumble(callback, mode, localUrlIds, filters, true, false, guesses, config);
	}
	
    /**
	 * Reduced stumble request
	 * @see #stumble(RequestObserver, SuStumbleMode, String[], String[], boolean, boolean, int, HashMap)
	 */
	public ApiRequest stumble(RequestObserver callback, SuStumbleMode mode,
			String[] localUrlIds, int guesses, HashMap<String, Object> config) {
		// This overload sends no filters. It asks for guesses only, with the ad hole prefilled.
		return stumble(callback, mode, localUrlIds, null, true, true, guesses, config);
	}
	
	/**
	 * Builder for creating stumble requests
	 * @param callback
	 * @param mode stumble mode params
	 * @param localUrlIds ids of urls already held by the client
	 * @param filters urls to filter out
	 * @param guessReq true to request guesses only
	 * @param holeFill true to ask for the ad hole to be prefilled
	 * @param guesses number of urls to request guesses for
	 * @param config extra request configuration
	 * @return
	 */
    public ApiRequest stumble(RequestObserver callback, SuStumbleMode mode,
    		String[] localUrlIds, String[] filters, boolean guessReq,
    		boolean holeFill, int guesses, HashMap<String, Object> config) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("guesses", guesses);
        params.put("_type", 2);
        params.put("jsonObjectKey", "url");
        // mode.type picks the endpoint. A type outside 0 to 13 leaves REQUEST_API_METHOD unset.
        // The mode fields are reused per type: radius is the single interest id, label the domain,
        // subtitle the keyword, range the single user id, and source and limit the list id and
        // position.
        switch (mode.type) {
            case 0:
                params.put("REQUEST_API_METHOD", "stumble/all");
                break;
            case 1:
            	params.put("REQUEST_API_METHOD", "stumble/interest");
            	params.put("interests", new Integer[] {mode.radius});
            	break;
            case 2:
            	params.put("REQUEST_API_METHOD", "stumble/photo");
            	break;
            case 3:
            	params.put("REQUEST_API_METHOD", "stumble/video");
            	break;
            case 4:
                String[] domainArray = new String[] { mode.label };
            	params.put("REQUEST_API_METHOD", "stumble/domain");
                params.put("domains", domainArray);
            	break;
            case 5:
            	params.put("REQUEST_API_METHOD", "stumble/keyword");
            	params.put("keyword", mode.subtitle);
            	break;
            case 6:
            	params.put("REQUEST_API_METHOD", "stumble/following");
            	break;    
            case 7:
            	Integer arr2[] = {mode.range};
            	params.put("REQUEST_API_METHOD","stumble/user"); 
            	params.put("userids", arr2);
            	break; 
            case 8:
            	params.put("REQUEST_API_METHOD", "stumble/news");
            	break;
            case 9:
            	params.put("REQUEST_API_METHOD", "stumble/shares");
            	break;
            case 10:
            	params.put("REQUEST_API_METHOD","stumble/app" );
            	break;
            case 11:
            	params.put("REQUEST_API_METHOD","stumble/activity");
            	break;
            case 12:
            	params.put("REQUEST_API_METHOD","stumble/trending");
            	break;
			case 13:
				params.put("REQUEST_API_METHOD","stumble/list");
				params.put("listId",mode.source);
				params.put("listPosition",mode.limit);
				break;  
            default:
                break;
        }
        if(localUrlIds != null){
        	// Duplicates are dropped by passing the ids through a HashSet, and the resulting order
        	// is not the caller's order. For example, {"a", "b", "a"} is sent as two ids in no
        	// fixed order.
        	params.put("guess_urlids", new HashSet<String>(Arrays.asList(localUrlIds)).toArray(new String[0]));
        }
        if(filters != null){
        	params.put("filter_urls", filters);
        }
        if(holeFill){
            params.put("prefill_ad_hole", "true");
        }
        // With guessReq, guess_only is set and the response is parsed as GuessesModel. Otherwise
        // it is parsed as a UrlModel under the "url" key.
        if (guessReq) {
            params.put("guess_only", 1);
            return requestExecutor.getRequest(callback, GuessesModel.class, params, config);
        }
        return requestExecutor.getRequest(callback, UrlModel.class, params, config);
	}
  
  public ApiRequest reportSeenUrls(RequestObserver callback, String[] urlids, SuStumbleMode stumbleMode,
          String method) {
      return reportSeenUrls(callback, urlids, stumbleMode, method, null);
  }
  
  /**
   * Reports the given urls as seen. When {@code method} is "stumble", a
   * stumble request with the urls as guesses is made instead.
   */
  public ApiRequest reportSeenUrls(RequestObserver callback, String[] urlids, SuStumbleMode stumbleMode,
          String method, HashMap<String, Object> params) {
      // A null id array makes no request and returns null, so callers must handle a null result.
      if (urlids == null) {
          return null;
      }
      // The "stumble" method does not report. It sends a guess-only stumble with these ids as
      // local guesses and a guess count of 0, and config is passed on as its extra configuration.
      if (method != null && method.equals("stumble")){
    	  return stumble(callback, stumbleMode, urlids, null, 0, params);
      }
	  HashMap<String, Object> params2 = new HashMap<String, Object>();
      params2.put("_type", 2);
      params2.put("REQUEST_API_METHOD", "report/seenurls");
      
      if (urlids != null ) {
          params2.put("urlids", urlids);
      }
      
      if (stumbleMode != null) {
          params2.put("mode", stumbleMode.interestName);
      }
      
      if (method != null ) {
          params2.put("source", method);
      }
      
      return requestExecutor.getRequest(callback, SuDataModelSuccess.class, params2, params);
  }

  /**
   * Reports the timing info of a stumble.
   * @return the request, or null when there is nothing to report
   */
  public ApiRequest reportTimers(RequestObserver callback, RequestRecord info) {
      // Nothing is sent, and null is returned, when info or its model is null. The timers are sent
      // as their toString() form.
      if (info != null && info.model != null) {
          HashMap<String, Object> params = new HashMap<String, Object>();
          params.put("_type", 2);
          params.put("REQUEST_API_METHOD", "report/timers");
          params.put("stumbleinfo", info.timers.toString());
          params.put("urlid", info.model.urlId);
          return requestExecutor.getRequest(callback, SuDataModelSuccess.class, params);
      }
      return null;
  }
  
  public ApiRequest reportMisclassified(RequestObserver callback, String urlId, String catId, String note) {
      HashMap<String, Object> params = new HashMap<String, Object>();
    	  initParams(params, "report/misclassified", 2);
      params.put("urlid", urlId);
      params.put("catid", catId);
      params.put("note", note);
      return requestExecutor.getRequest(callback, SuDataModelSuccess.class, params); 
  }
  
  public ApiRequest reportWrongLanguage(RequestObserver callback, String urlId, String langId) {
	  HashMap<String, Object> params = new HashMap<String, Object>();
	  initParams(params, "report/wrongLanguage", 2);
      params.put("urlid", urlId);
      params.put("langid", langId);
      return requestExecutor.getRequest(callback, SuDataModelSuccess.class, params);
  }
  
  /**
   * Given a urlId, if we have it, it is used, else the url string can be used
   * @param callback
   * @param urlId
   * @param urlString
   * @return
   */
  public ApiRequest rateUrlUp(RequestObserver callback, String urlId, String urlString) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      // urlId doubles as objectKeyValue. When it is null, that field is omitted and the url string
      // is sent instead.
      putRequestFields(params, "discovery/rating", 2, urlId, "url");
      if (urlId != null) {
          params.put("urlid", urlId);
      } else {
          params.put("url", urlString);
      }
      params.put("type", 1);
      ApiRequest request = requestExecutor.getRequest(callback, UrlModel.class, params);
      request.addObserver(new RequestObserver() {
          @Override
          public void onRequestCompleted(ApiRequest request, SuDataModel model) {
              UrlModel urlModel = (UrlModel) model;
              // take over the updated dna of the logged-in user
              if (urlModel != null && urlModel.dna != null && urlModel.dna.getState() == 2 && loggedInUser != null) {
                  loggedInUser.dna = urlModel.dna;
              }
          }
          @Override
          public void onRequestAdded(ApiRequest request) {
              // ignore
          }
      });
      return request;
  }

  /**
   * Given a urlId, if we have it, it is used, else the url string can be used
   * @param callback
   * @param urlId
   * @param urlString
   * @return
   */
  public ApiRequest rateUrlDown(RequestObserver callback, String urlId, String urlString) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      // urlId doubles as objectKeyValue. When it is null, that field is omitted and the url string
      // is sent instead.
      putRequestFields(params, "discovery/rating", 2, urlId, "url");
      if (urlId != null) {
          params.put("urlid", urlId);
      } else {
          params.put("url", urlString);
      }
      params.put("type", -1);
      
      return requestExecutor.getRequest(callback, UrlModel.class, params);
  }
  
  /**
   * Creates a thumb-down request for the given {@code reason}. Reasons -1000
   * and -1001 block and unblock the domain.
   * 
   * @param callback
   * @param urlId
   * @param urlAddress
   * @return
   */
  public ApiRequest reportThumbDown(RequestObserver callback, String urlId, String urlAddress, int reason) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      // Reasons -1000 and -1001 use urlId as the domain path segment. Reasons -2, -3, -5 and -6
      // become a rating of type -1, with the reason as subtype. Any other value, including -1 and
      // -4, throws IllegalArgumentException before any request is made.
      switch(reason) {
          case -1001:{
              putRequestFields(params, "domain/" + urlId + "/unblock", 2, urlId, "url");
              break;
          }
          case -1000:{
              putRequestFields(params, "domain/" + urlId + "/block", 2, urlId, "url");
              break;
          }
          case -6:
          case -5:
          case -3:
          case -2: {
              putRequestFields(params, "discovery/rating", 2, urlId, "url");
              if (urlId != null) {
                  params.put("urlid", urlId);
              } else {
                  params.put("url", urlAddress);
              }
              params.put("type", -1);
              params.put("subtype", reason);
              break;
          }
          default: {
              throw new IllegalArgumentException("invalid thumb down reason=" + reason);
          }
      }
      return requestExecutor.getRequest(callback, UrlModel.class, params);
  }
  
  
  /**
   * Deletes all rating of the given url by the current user.  Callback can be
   * null.
   * @param urlId urlId of the target url
   * @return
   */
  public ApiRequest removeUrlRating(RequestObserver callback, String urlId) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      putRequestFields(params, "discovery/" + urlId + "/rating", 3, urlId, null);
      return requestExecutor.getRequest(callback, UrlModel.class, params);
  }
  
  public ApiRequest reportViaSms(RequestObserver callback, String urlId, String urlAddress) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      initParams(params, "message/report/sms", 2);
      if(urlId != null) {
          params.put("urlid", urlId);
      } else {
          params.put("url", urlAddress);
      }
      return requestExecutor.getRequest(callback, UrlIdModel.class, params);
  }

  public ApiRequest reportViaEmail(RequestObserver callback, String urlId, String urlAddress) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      initParams(params, "message/report/email", 2);
      if(urlId != null) {
          params.put("urlid", urlId);
      } else {
          params.put("url", urlAddress);
      }
      return requestExecutor.getRequest(callback, UrlIdModel.class, params);
  }
  
  public ApiRequest reportViaExternal(RequestObserver callback, String urlId, String urlAddress, String[] services) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      initParams(params, "message/report/external", 2);
      params.put("services", services);
      if(urlId != null) {
          params.put("urlid", urlId);
      } else {
          params.put("url", urlAddress);
      }
      return requestExecutor.getRequest(callback, UrlIdModel.class, params);
  }
  
  /**
   * Simple search exploration request for interests matching the given query.
 * @param callback
 * @param query
 * @return
 */
  public ApiRequest autocompleteExplore(RequestObserver callback, String query) {
	  HashMap<String, Object> params = new HashMap<String, Object>();
      // The one-argument URLEncoder.encode uses the platform default charset and turns spaces into
      // "+", so "rock music" becomes "rock+music". The query must not be null. The encoded form is
      // also the objectKeyValue.
      query = URLEncoder.encode(query);
      putRequestFields(params, "explore/autocomplete/" + query, 1, query, null);
      params.put("device_name", "android");
      return requestExecutor.getRequest(callback, SuCategories.class, params);
  }
  
  public ApiRequest uploadUserPhoto(RequestObserver callback, String imageData) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      int userId = 0;
      try {
          // With nobody logged in, userId stays 0 and the path becomes "user/0/photo".
          userId = loggedInUser.userId;
      } catch (NullPointerException exception) {
          // ignore
      }
      initParams(params, "user/" + userId + "/photo", 2);
      params.put("image", imageData);
      return requestExecutor.getRequest(callback, SuDataModelSuccess.class, params);
  }
  
  public ApiRequest reportLocation(RequestObserver callback, double latitude, double longitude, double accuracy, long timeSinceEpoch) throws JSONException {
	  HashMap<String, Object> params = new HashMap<String, Object>();
      initParams(params, "client/location", 2);
      
      JSONObject data = new JSONObject();
      // JSONObject.put throws JSONException for NaN or infinite doubles, and that exception
      // propagates out of this method.
      data.put("latitude", latitude);
      data.put("longitude", longitude);
      data.put("accuracy", accuracy);
      data.put("timestamp", timeSinceEpoch);
      
      params.put("location", data.toString());
      
      return requestExecutor.getRequest(callback, SuDataModelSuccess.class, params);
  }
  
  public ApiRequest getSuggestedUrls(RequestObserver callback) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      initParams(params, "suggest/urls", 1);
      return requestExecutor.getRequest(callback, FeedModel.class, params);
  }
  
  public ApiRequest getVisitorSuggestedUrls(RequestObserver callback) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      initParams(params, "suggest/visitor/urls", 1);
      return requestExecutor.getRequest(callback, FeedModel.class, params);
  }

  
  public ApiRequest registerDevice(RequestObserver callback, String gcmApiKey, String osVersion, String appVersion) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      initParams(params, "notif/recipients/me/devices", 2);
      params.put("deviceToken", gcmApiKey);
      params.put("os", "android");
      params.put("osVersion", osVersion);
      params.put("clientVersion", appVersion);
      return requestExecutor.getRequest(callback, SuDataModelSuccess.class, params);
  }
  
  public ApiRequest unregisterDevice(RequestObserver callback, String deviceToken) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      initParams(params, "notif/recipients/me/devices/" + deviceToken, 3);
      return requestExecutor.getRequest(callback, SuDataModelSuccess.class, params);
  }
  
  public ApiRequest getPushNotificationSettings(RequestObserver callback) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      initParams(params, "notif/recipients/me/settings", 1);
      return requestExecutor.getRequest(callback, SuPushNotificationSettings.class, params);
  }
  
  /**
   * Update the given push notification setting to the new value,
   * {@code val}, with a json-patch "replace" operation.
   * @param settingPath path to the push notification setting to be updated
   * @param val new value of push notification setting
   * @return
   */
  public ApiRequest updatePushNotificationSetting(RequestObserver callback, String settingPath,
          boolean val) {
       JSONArray data = new JSONArray();
       JSONObject obj = new JSONObject();
       // If a put fails, the partly filled object is still added and sent.
       try {
           obj.put("op", "replace");
           obj.put("path", settingPath);
           obj.put("value", val);
       } catch (JSONException e) {
           // ignore
       }
       data.put(obj);
       HashMap<String, Object> params = new HashMap<String, Object>();
       // The serialized patch array travels in the jsonObjectKey slot, for example
       // [{"op":"replace","path":"/a","value":true}], with request type 5.
       putRequestFields(params, "notif/recipients/me/settings", 5, null, data.toString());
       return requestExecutor.getRequest(callback, SuDataModelSuccess.class, params);
  }
  
  public ApiRequest getListItems(RequestObserver callback, String listId, final int page) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      putRequestFields(params, "list/" + listId + "/items", 1, listId, "items");
      putPagination(params, page);
      params.put("list", listId);
      return requestExecutor.getRequest(callback, SuList.class, params,
          new RequestManager.ModelCallback<SuList>() {
              @Override
              public void onModelReady(ApiRequest request, SuList model) {
                  // Clears the slots of the requested page once the model is parsed, so they get
                  // re-loaded.
                  preparePagedList(model.items, page);
              }
          });
  }
  
  /**
   * Tries to add the given url to given list.
   * @param list
   * @param urlModel
   * @param callback
   */
  public ApiRequest addUrlToList(RequestObserver callback, final UrlModel urlModel,
          final SuList list) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      initParams(params, "list/" + list.id + "/items", 2);
      // A null or empty urlId falls back to the raw url.
      if (urlModel.urlId == null || urlModel.urlId.length() == 0) {
          params.put("url", urlModel.url);
      } else {
          params.put("urlid", urlModel.urlId);
      }
      
      ApiRequest request = requestExecutor.getRequest(callback, SuListItem.class, params);
      request.addObserver(new RequestObserver() {
          @Override
          public void onRequestCompleted(ApiRequest request, SuDataModel model) {
        	  // The item is added only when the request status is 5, a model came back, and it
        	  // reports success. It is stored at index getSize(), right after the current last
        	  // position.
        	  if (request.status == RequestStatusMarker.SuRequestStatusCompleted) {
	              if (model != null) {
	                  SuListItem item = (SuListItem) model;
	                  if (item.success) {
	                      list.items.set(list.items.getSize(), item);
	                      list.itemCount++;
	                  }
	              }
        	  }
          }
          @Override
          public void onRequestAdded(ApiRequest request) {
              // ignore
          }
      });
      return request;
  }

  public ApiRequest removeItemFromList(RequestObserver callback, final SuListItem item,
          final SuList list) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      initParams(params, "list/" + list.id + "/items/" + item.id, 3);
      params.put("list", list.id);
      ApiRequest request = requestExecutor.getRequest(callback, SuDataModelSuccess.class, params);
      request.addObserver(new RequestObserver() {
          @Override
          public void onRequestCompleted(ApiRequest request, SuDataModel model) {
              // The item is removed and the count decremented only on a successful response.
              if (model != null) {
                  SuDataModelSuccess successModel = (SuDataModelSuccess) model;
                  if (successModel.success) {
                      list.items.remove(item);
                      list.itemCount--;
                  }
              }
          }
          @Override
          public void onRequestAdded(ApiRequest request) {
              // ignore
          }
      });
      return request;
  }
  
  /**
   * Requests a page of the lists the user created or follows.
   * @return
   */
  public ApiRequest getUserLists(RequestObserver callback, final int userId, final int page, final boolean following) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      putRequestFields(params, "user/" + userId + ((following) ? "/lists/following" : 
          "/lists/created"), 1, Integer.valueOf(userId), null);
      params.put("userid", userId);
      putPagination(params, page);
      return requestExecutor.getRequest(callback, SuUser.class, params,
          new RequestManager.ModelCallback<SuUser>() {
              @Override
              public void onModelReady(ApiRequest request, SuUser model) {
                  // The same following flag selects both the path and which list is prepared.
                  preparePagedList(((following) ? model.followedLists : model.createdLists), page);

              }
          });
  }
  
  /**
   * Requests the lists the user created or follows, without paging.
   * @param callback
   * @param userId
   * @return
   */
  public ApiRequest getUserListsSimple(RequestObserver callback, final int userId, final boolean following) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      putRequestFields(params, "user/" + userId + ((following) ? "/lists/following" : 
          "/lists/created"), 1, Integer.valueOf(userId), null);
      params.put("userid", userId);
      return requestExecutor.getRequest(callback, SuUser.class, params);
  }
  
  // the created list is added to the user's created lists.
  public ApiRequest createList(RequestObserver callback, final SuUser user,
          String title, String desc, final SuList.SuListVisibility visibility,
          UrlModel urlModel) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      int userId = 0;
      try {
          userId = user.userId;
      } catch (NullPointerException exception) {
          // ignore
      }
      params.put("description", desc);
      params.put("name", title);
      // Only a null urlId falls back to the url here. An empty urlId is still sent as urlid.
      if (urlModel.urlId != null) {
          params.put("urlid", urlModel.urlId);
      } else {
          params.put("url", urlModel.url);
      }
      params.put("userid", userId);
      params.put("visibility", (visibility == SuList.SuListVisibility.SuListVisibilityPublic) ? "public" : "private");
      
      putRequestFields(params, "user/" + userId + "/lists", 2, null, "list");
      ApiRequest request = requestExecutor.getRequest(callback, SuList.class, params);
      request.addObserver(new RequestObserver() {
          @Override
          public void onRequestCompleted(ApiRequest request, SuDataModel model) {
              if (model != null) {
                  SuList createdList = (SuList) model;
                  if (createdList.success) {
                      // The list is grown by one slot before the set, so getSize() - 1 is the new
                      // slot. For example, size 3 becomes 4 and the created list lands at index 3.
                      user.createdLists.setSize(user.createdLists.getSize() + 1);
                      user.createdLists.set(user.createdLists.getSize() - 1, createdList);
                      user.ownedListsCount++;
                  }
              }
          }
          @Override
          public void onRequestAdded(ApiRequest request) {
              // ignore
          }
      });
      return request;
  }
  
  public ApiRequest deleteList(RequestObserver callback, final SuList list,
          final SuUser user) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      initParams(params, "list/" + list.id, 3);
      
      ApiRequest request = requestExecutor.getRequest(callback, SuDataModelSuccess.class, params);
      request.addObserver(new RequestObserver() {
          @Override
          public void onRequestCompleted(ApiRequest request, SuDataModel model) {
              if (model != null) {
                  SuDataModelSuccess createdList = (SuDataModelSuccess) model;
                  // The list is removed from the user's created lists, and the count decremented,
                  // only on success.
                  if (createdList.success) {
                      user.createdLists.remove(list);
                      user.ownedListsCount--;
                  }
              }
          }
          @Override
          public void onRequestAdded(ApiRequest request) {
              // ignore
          }
      });
      return request;
  }

  
  /**
   * Updates name, description, thumbnail and visibility of the list.
   */
  public ApiRequest updateList(RequestObserver callback, String id,
          String title, String desc, String urlId, SuList.SuListVisibility visibility) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("name", title);
      params.put("description", desc);
      if (urlId != null) {
          params.put("thumbUrlId", urlId);
      }
      params.put("visibility", (visibility == SuList.SuListVisibility.SuListVisibilityPublic) ? "public" : "private");
      
      putRequestFields(params, "list/" + id, 4, id, null);

      return requestExecutor.getRequest(callback, SuList.class, params);
  }
  
  public ApiRequest followList(RequestObserver callback, final SuList list, final SuUser user) {
      return setListFollowing(callback, list, user, true);
 
  }
  public ApiRequest unfollowList(RequestObserver callback, final SuList list, final SuUser user) {
      return setListFollowing(callback, list, user, false);
  }
  
  private ApiRequest setListFollowing(RequestObserver callback, final SuList list, 
          final SuUser user, final boolean follow) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      int userId = 0;
      try {
          userId = user.userId;
      } catch (NullPointerException exception) {
          // ignore
      }
      
      // Follow and unfollow differ in request type and path. For user 7 and list "abc", follow
      // goes to "user/7/lists/following" and unfollow to "user/7/lists/following/abc".
      putRequestFields(params, "user/" + userId + "/lists/following" + ((follow) ? "" : "/" + list.id), 
              (follow) ? 2 : 3, Integer.valueOf(user.userId), null);
      params.put("listId", list.id);
      ApiRequest request = requestExecutor.getRequest(callback, SuDataModelSuccess.class, params);
      request.addObserver(new RequestObserver() {
          @Override
          public void onRequestCompleted(ApiRequest request, SuDataModel model) {
              // On success, both sides are updated locally: the user's followed lists and count,
              // and the list's follow flag, follower count and followers.
              if (model != null) {
                  SuDataModelSuccess followedList = (SuDataModelSuccess) model;
                  if (followedList.success) {
                      if (follow) {
                          // add list to the lists followed by the user
                          user.followedLists.setSize(user.followedLists.getSize() + 1);
                          user.followedLists.set(user.followedLists.getSize() - 1, list);
                          user.followedListsCount++;
                          
                          list.following = true;
                          list.followerCount++;
                          list.followers.setSize(list.followers.getSize() + 1);
                          list.followers.set(list.followers.getSize() - 1, user);
                      } else {
                          // remove the followed list from the user
                          user.followedLists.remove(list);
                          user.followedListsCount--;
                          
                          list.following = false;
                          list.followerCount--;
                          list.followers.setSize(list.followers.getSize() - 1);
                          list.followers.remove(user);
                      }
                  }
              }
          }
          @Override
          public void onRequestAdded(ApiRequest request) {
              // ignore
          }
      });
      return request;
  }


  /**
   * Searches the likes of the given user.
   * @param callback
   * @param userId
   * @param query
   * @return
   */
  public ApiRequest searchLikes(RequestObserver callback, final int userId, String query) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("q", query);
      initParams(params, "history/"+ userId + "/likes/search/", 1);
      return requestExecutor.getRequest(callback, LikesModel.class, params, new RequestManager.ModelCallback<LikesModel>() {
          @Override
          public void onModelReady(ApiRequest request, LikesModel model) {
              // Search results are not paged, so page 0 is always prepared.
              preparePagedList(model.likes, 0);
          }
      });
  }

  /**
   * Requests a page of suggested lists of the given type.
   * @param callback
   * @param type suggestion type, sent as "method". Must not be null.
   * @param user
   * @return
   */
  private ApiRequest getSuggestedLists(RequestObserver callback, String type, SuUser user, 
          final int page) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("method", type);
      // user must not be null, because its id is read directly.
      params.put("_userid", user.userId);
      initParams(params, "suggest/lists", 1);
      putPagination(params, page);
      return requestExecutor.getRequest(callback, SuggestListsModel.class, params);
  }
  
  /**
   * Just uses the generic call with type = {@code recommended}
   * 
   * @param callback
   * @param user
   * @return
   */
  public ApiRequest getRecommendedLists(RequestObserver callback, SuUser user, final int page) {
      return getSuggestedLists(callback, "recommended", user, page);
  }

  /**
   * Just uses the generic call with type = {@code popular}
   * @param callback
   * @param user
   * @return
   */
  public ApiRequest getPopularLists(RequestObserver callback, SuUser user, final int page) {
      return getSuggestedLists(callback, "popular", user, page);
  }

  /**
   * Just uses the generic call with type = {@code recent}
   * @param callback
   * @param user
   * @return
   */
  public ApiRequest getRecentLists(RequestObserver callback, SuUser user, final int page) {
      return getSuggestedLists(callback, "recent", user, page);
  }
  
  
  /**
   * Submits a url with optional tags and review.
   */
  public ApiRequest submitUrl(RequestObserver callback, String url, boolean nsfw,
        String[] tags, String review, String language) {
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("url", url);
    params.put("nsfw", nsfw);
    // Tags are omitted when null or empty, and review only when null. Language is always sent,
    // even when null.
    if (tags != null && tags.length > 0) {
        params.put("tags", tags);
    }
    if (review != null) {
        params.put("review", review);
    }
    params.put("language", language);
    initParams(params, "submit", 2);
    return requestExecutor.getRequest(callback, SuDiscoveryInfo.class, params);
  }
  
  public ApiRequest getConversationAuthToken(RequestObserver callback) {
      return requestConversationToken(callback, null);
  }
  
  public ApiRequest requestConversationToken(RequestObserver callback, String iou) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      
      // TextUtils.isEmpty covers both null and "", so no participant is sent for either.
      if (!TextUtils.isEmpty(iou)) {
          params.put("participant", iou);
      }
      
      initParams(params, "auth/token/", 1);
      return requestExecutor.getRequest(callback, SuConversationAuthToken.class, params);
  }

  /**
   * Requests the conversation with all its events.
   * @return the request
   */
  public ApiRequest getConversationAuthTokenFor(RequestObserver callback, String iou) {
      return getConversation(callback, iou, null);
  }
  
  /**
   * Requests the conversation with the given id, with the events since
   * {@code iou} ("0" when null).
   * 
   * @return the new request created.
   */
  public ApiRequest getConversation(RequestObserver callback, String eventId, String iou) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      initParams(params, "conversations/" + eventId, 1);
      // A null iou asks for events since "0".
      params.put("eventsSince", (iou == null) ? "0" : iou);

      return requestExecutor.getRequest(callback, SuConversationById.class, params);
  }
  
  /**
   * Starts a conversation about the given url content.
   */
  public ApiRequest createConversation(RequestObserver callback, String contentId, String initialMessage, 
      List<String> linkedinIds, List<String> emails, List<String> suTabIds) {
      
      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("contentType", "url");
      params.put("contentId", contentId);
      if(!TextUtils.isEmpty(initialMessage)) {
          // The message is trimmed here, while inviteToConversation sends its message as given.
          params.put("initialMessage", initialMessage.trim());
      }
      // Each list is sent as an Object[] only when it is non-null and non-empty.
      if (linkedinIds != null && !linkedinIds.isEmpty()) {
          params.put("participants", linkedinIds.toArray());
      }
      if (emails != null && !emails.isEmpty()) {
          params.put("emails", emails.toArray());
      }
      if (suTabIds != null && !suTabIds.isEmpty()) {
          params.put("suUserIds", suTabIds.toArray());
      }
      initParams(params, "conversations", 2);
      return requestExecutor.getRequest(callback, SuConversationById.class, params);
  }
  
   /**
    * Adds new participants to the conversation.
    */
  public ApiRequest inviteToConversation(RequestObserver callback, String eventId, String message,
            List<String> linkedinIds, List<String> emails, List<String> suTabIds) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      initParams(params, "conversations/" + eventId + "/participants", 2);
      
      if (!TextUtils.isEmpty(message)) {
          params.put("invitationMessage", message);
      }
      // Each list is sent as an Object[] only when it is non-null and non-empty.
      if (linkedinIds != null && !linkedinIds.isEmpty()) {
          params.put("participants", linkedinIds.toArray());
      }
      if (emails != null && !emails.isEmpty()) {
          params.put("emails", emails.toArray());
      }
      if (suTabIds != null && !suTabIds.isEmpty()) {
          params.put("suUserIds", suTabIds.toArray());
      }
      
      return requestExecutor.getRequest(callback, SuDataModelSuccess.class, params);
  }
  
  /**
   * Posts a comment to the conversation.
   * @param callback
   * @param eventId
   * @param message
   * @return
   */
  public ApiRequest postConversationComment(RequestObserver callback, String eventId, String message) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      
      initParams(params, "conversations/" + eventId + "/comments", 2);
      params.put("message", message);
      
      return requestExecutor.getRequest(callback, SuConversationChatEvent.class, params);
  }

	public static String getFeatureList() {
		// Comma-separated with no spaces.
		return "follow,share,conversation";
	}

  /**
   * Finds the stumbler whose user name, name or e-mail best matches the query.
   */
  public ApiRequest searchFriend(RequestObserver callback, String query) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("q", query);
      initParams(params, "user/search", 1);
      return requestExecutor.getRequest(callback, SuUserEntry.class, params);
  }

  /**
   * Matches address-book contacts to stumblers. Each contact in jsonContacts is sent as
   * {"name":..., "id":<e-mail>}.
   */
  public ApiRequest findFriendsInternal(RequestObserver callback, FindContacts contacts) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      initParams(params, "friends/contacts", 2);
      params.put("contacts", contacts.jsonContacts.toString());
      return requestExecutor.getRequest(callback, FriendsResult.class, params);
  }

  /**
   * Stumblers among the user's friends on a linked network: type 0 is Facebook, 1 is Twitter. A
   * "retry" key in extras marks the fetch made right after linking.
   */
  public ApiRequest findFriendsExternal(RequestObserver callback, int type, HashMap<String, Object> extras) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      initParams(params, "friends/external", 1);
      params.put("type", type);
      if (extras != null && extras.containsKey("retry")) {
          params.put("retry", true);
      }
      return requestExecutor.getRequest(callback, FriendsResult.class, params, extras);
  }

  public ApiRequest linkTwitter(RequestObserver callback, String token, String tokenSecret, long accountId,
          String screenName) {
      HashMap<String, Object> params = new HashMap<String, Object>();
      initParams(params, "twitter/link", 2);
      params.put("twitter_token", token);
      params.put("twitter_token_secret", tokenSecret);
      params.put("twitter_id", Long.toString(accountId));
      params.put("twitter_screen_name", screenName);
      return requestExecutor.getRequest(callback, SuDataModelSuccess.class, params);
  }

}
