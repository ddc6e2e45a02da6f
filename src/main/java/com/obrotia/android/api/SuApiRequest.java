package com.obrotia.android.api;

import com.obrotia.api.ApiRequestManager;
import com.obrotia.api.callback.ApiClientConfig;
import com.obrotia.api.internal.ApiSession;
import com.obrotia.api.internal.RequestManager;

/**
 * Adds nothing to ApiRequestManager; it only passes its arguments to the parent constructor.
 */
public class SuApiRequest extends ApiRequestManager {

    /**
     * Creates object to perform requests.
     * @param config - client configuration.
     * @param interceptor - session handling.
     * @param requestManager - class to perform the requests on.
     */
    public SuApiRequest(ApiClientConfig config, ApiSession interceptor, RequestManager requestManager) {
        super(config, interceptor, requestManager);
    }
}
