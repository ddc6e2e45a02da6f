/*
 * Supplies the api client's configuration: identity and session values held in public fields set
 * by the caller after construction, plus derived values such as connection type, locale, version
 * and base url. The constructor builds the ConnectivityManager used by getConnectionType and one
 * LocationUpdater returned as the request lifecycle. A single UserPrefsSUDBImpl is created per
 * instance and returned by getUserPrefs, so all callers share its preference cache. Logging goes
 * straight to the Android log at a fixed level.
 */
package com.obrotia.android.app.interfaces.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Locale;

import com.obrotia.android.app.util.AndroidUtil;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.VersionUtil;
import com.obrotia.api.SUPrefs;
import com.obrotia.api.callback.ApiClientConfig;
import com.obrotia.api.callback.RequestLifecycle;
import com.obrotia.api.callback.RequestTracker;

public class SessionInfoImpl implements ApiClientConfig {

    private final static String logTag = "b";

    /** Application context. */
    private final Context context;
    /** Used to check network connection. */
    private final ConnectivityManager connectivityManager;

    /**
     * There is one userPrefs per instance, so its preference cache is shared by every caller of
     * getUserPrefs.
     */
    private final RequestTracker userPrefs = new UserPrefsSUDBImpl();
    /**
     * One instance per config, so its fix-time throttling holds across every request that uses
     * this lifecycle.
     */
    private final RequestLifecycle locationUpdater;

    /**
     * When null, getLocale falls back to the default locale.
     */
    public String locale;
    /** User's current session token. */
    public String sessionToken;
    /** Our API key. */
    public String apiKey;
    /** Our application name. */
    public String appName;
    public String buildNumber;
    /** Client id. */
    public String clientId;
    /** Device token. */
    public String deviceToken;
    // Device id.
    public String deviceId;
    /** The app's identifier string, sent as its id. */
    public String identifier;
    public String deviceModel;
    public String osRelease;
    /**
     * Private, unlike the other values, and set only through setUserAgent.
     */
    private String userAgent;

    public SessionInfoImpl(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same context is passed on, which LocationUpdater uses for the location service and
        // permission checks.
        locationUpdater = new LocationUpdater(context);
    }

    @Override
    public String getConnectionType() {
        // Stays "unknown" when there is no active network, when the type is none of those tested
        // (for example ethernet), or when the lookup throws.
        String ret = "unknown";
        try {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                int type = activeNetworkInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    ret = "wifi";
                } else {
                    // Every mobile subtype collapses into "wan".
                    if (type == ConnectivityManager.TYPE_MOBILE
                        || type == ConnectivityManager.TYPE_MOBILE_DUN
                        || type == ConnectivityManager.TYPE_MOBILE_HIPRI
                        || type == ConnectivityManager.TYPE_MOBILE_MMS
                        || type == ConnectivityManager.TYPE_MOBILE_SUPL) {
                        ret = "wan";
                    } else if (type == ConnectivityManager.TYPE_WIMAX) {
                        ret = "wimax";
                    }
                }
            }
        } catch (Exception e) {
            SuLog.logWarning(logTag, e.getMessage(), e);
        }
        return ret;
    }

    @Override
    public String getSessionToken() {
        return sessionToken;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getDeviceToken() {
        return deviceToken;
    }

    @Override
    public int getLogLevel() {
        // Fixed at WARN, independent of build or settings.
        return Log.WARN;
    }

    @Override
    public void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    @Override
    public String getDeviceId() {
        // A value that is null or only whitespace, such as "  ", is replaced by AndroidUtil's id
        // and stored, so later calls skip the lookup.
        if (deviceId == null || "".equals(deviceId.trim())) {
            deviceId = AndroidUtil.getDeviceId();
        }
        return deviceId;
    }

    @Override
    public RequestTracker getUserPrefs() {
        return userPrefs;
    }

    @Override
    public RequestLifecycle getLifecycle() {
        // Returns the same LocationUpdater every time, never a new one.
        return locationUpdater;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public String getVersion() {
        return VersionUtil.getVersionName();
    }

    @Override
    public int getVersionCode() {
        return VersionUtil.getVersionCode();
    }

    @Override
    public String getConsumerKey() {
        return apiKey;
    }

    @Override
    public String getLocale() {
        // The fallback is not stored, so a later change of the default locale shows up on the next
        // call.
        return locale != null ? locale : Locale.getDefault().toString();
    }

    @Override
    public String getAppId() {
        return identifier;
    }

    @Override
    public String getBaseUrl() {
        // Built on each call from SUPrefs.domain, so a change to that domain takes effect on the
        // next request.
        return "https://api." + SUPrefs.domain + "/api/v2_0/";
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }
}
