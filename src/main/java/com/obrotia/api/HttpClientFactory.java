package com.obrotia.api;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

/**
 * Makes the one HttpClient that the request threads share. A 4xx or 5xx status comes back as a
 * response; the response handlers decide what it means. Host names, trust and proxies follow the
 * JVM's settings.
 */
public class HttpClientFactory {

    private static final int TIMEOUT_MS = 30 * 1000;

    public static HttpClient createHttpClient() {
        final RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(TIMEOUT_MS)
                .setSocketTimeout(TIMEOUT_MS)
                .setConnectionRequestTimeout(TIMEOUT_MS)
                .build();
        return HttpClients.custom()
                .useSystemProperties()
                .setMaxConnTotal(20)
                .setMaxConnPerRoute(10)
                .setDefaultRequestConfig(config)
                .build();
    }
}
