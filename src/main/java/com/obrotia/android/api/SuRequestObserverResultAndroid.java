package com.obrotia.android.api;

import com.obrotia.android.app.util.SignupErrorUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModel;

/**
 * SuRequestObserverResultAndroid splits results into success and failure.
 */
public abstract class SuRequestObserverResultAndroid<T extends SuDataModel>
        extends SuRequestObserverAndroid<T> {

    /**
     * No host is set, so no request is attached and every result is delivered.
     */
    public SuRequestObserverResultAndroid() {
        super();
    }

    /**
     * Creates anonymous object that will be attached to object that implements RequestHost.
     * @param object - implements RequestHost
     */
    public SuRequestObserverResultAndroid(Object object) {
        // Always asks the host to attach requests.
        super(object, true);
    }

    /**
     * Calls {@link #onSuccess(com.obrotia.api.ApiRequest, com.obrotia.api.objects.datamodel.SuDataModel)}
     * if SignupErrorUtil.isCompleted returns true, otherwise
     * {@link #onFailure(com.obrotia.api.ApiRequest, com.obrotia.api.objects.datamodel.SuDataModel)}.
     * @param request - {@link com.obrotia.api.ApiRequest} that was executed.
     * @param data - {@link com.obrotia.api.objects.datamodel.SuDataModel} result.
     */
    @Override
    public void onResult(ApiRequest request, T data) {
        // Each delivered result reaches exactly one of the two callbacks.
        if (SignupErrorUtil.isCompleted(request)) {
            onSuccess(request, data);
        } else {
            onFailure(request, data);
        }
    }

    /**
     * Called if SignupErrorUtil.isCompleted(request) returns true.<br>
     * @param request - {@link com.obrotia.api.ApiRequest} attempted.
     * @param data - {@link com.obrotia.api.objects.datamodel.SuDataModel} result.
     */
    public abstract void onSuccess(ApiRequest request, T data);

    /**
     * Called if, and only if, SignupErrorUtil.isCompleted returns false.<br>
     * @param request - {@link com.obrotia.api.ApiRequest} attempted.
     * @param data -  {@link com.obrotia.api.objects.datamodel.SuDataModel} result.
     */
    public abstract void onFailure(ApiRequest request, T data);
}
