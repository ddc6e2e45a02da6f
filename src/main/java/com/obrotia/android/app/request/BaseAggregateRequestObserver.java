/*
 * Does nothing in onFinished, onRequestAdded and onRequestCompleted, so callers can override only
 * the callbacks they need.
 */
package com.obrotia.android.app.request;

import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModel;

public class BaseAggregateRequestObserver implements AggregateRequestListener {

    @Override
    public void onFinished() {
    }

    @Override
    public void onRequestAdded(ApiRequest apiRequest) {
    }

    @Override
    public void onRequestCompleted(ApiRequest apiRequest, SuDataModel suDataModel) {
    }
}
