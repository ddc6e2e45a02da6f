package com.obrotia.android.app.site;

import com.obrotia.android.app.data.Registry;
import com.obrotia.api.callback.ApiClientConfig;

import org.apache.http.client.HttpClient;

/**
 * What a site request needs: the client config for its headers, the credentials and the HttpClient
 * that the API requests share.
 */
public class SiteSession {
    public final ApiClientConfig client;
    public final Credentials credentials;
    public final HttpClient httpClient;

    public SiteSession(ApiClientConfig client) {
        this.client = client;
        this.credentials = new Credentials();
        this.httpClient = Registry.apiClient.httpClient;
    }

    /**
     * Read from the config on each call, so a token set after the session was made is sent.
     */
    public class Credentials {
        public String getAccessTokenKey() {
            return client.getSessionToken();
        }

        public String getConsumerKey() {
            return client.getConsumerKey();
        }
    }
}
