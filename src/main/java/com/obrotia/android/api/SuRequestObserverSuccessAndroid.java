package com.obrotia.android.api;

import com.obrotia.android.app.util.SignupErrorUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModel;

/**
 * SuRequestObserverSuccessAndroid only forwards results to onSuccess; other
 * results are ignored.
 */
public abstract class SuRequestObserverSuccessAndroid<T extends SuDataModel>
        extends SuRequestObserverAndroid<T> {

    /**
     * Only the implicit no-argument constructor exists, so no host is set and no result is dropped
     * for a destroyed host. Results where isCompleted is false get no callback.
     */
    @Override
    public void onResult(ApiRequest request, T data) {
        if (SignupErrorUtil.isCompleted(request)) {
            onSuccess(request, data);
        }
    }

    /**
     * Called when SignupErrorUtil.isCompleted(request) returns true.<br>
     * @see com.obrotia.android.app.util.SignupErrorUtil#isCompleted(com.obrotia.api.ApiRequest)
     * @param request - {@link com.obrotia.api.ApiRequest} attempted.
     * @param data - {@link com.obrotia.api.objects.datamodel.SuDataModel} result.
     */
    public abstract void onSuccess(ApiRequest request, T data);
}
