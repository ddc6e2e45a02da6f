package com.obrotia.android.api;

import com.obrotia.api.ApiRequest;

/**
 * Host to which an ApiRequest can be attached.
 */
public interface RequestHost {

    /**
     * Called only when the observer was built with notifyHost true.
     */
    void attachRequest(ApiRequest request);
    /**
     * When true, observers drop completed results.
     */
    boolean isDestroyed();
}
