/*
 * Extends RequestObserver with onFinished, called when an aggregate request ends.
 */
package com.obrotia.android.app.request;

import com.obrotia.api.callback.RequestObserver;

public interface AggregateRequestListener extends RequestObserver {

    public void onFinished();

}
