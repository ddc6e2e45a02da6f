package com.obrotia.android.api;

import com.obrotia.android.app.SUApp;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.callback.RequestObserver;
import com.obrotia.api.objects.datamodel.SuDataModel;

/**
 * Request observer that delivers completed results on the main thread and can
 * attach its requests to a RequestHost.
 */
public abstract class SuRequestObserverAndroid<T extends SuDataModel> implements RequestObserver {

    private RequestHost host;
    private boolean notifyHost;
    private ApiRequest request;

    public SuRequestObserverAndroid() {
        super();
    }

    /**
     * Creates anonymous object that will be attached to object that implements
     * RequestHost.
     *
     * @param object
     *            - implements RequestHost
     */
    public SuRequestObserverAndroid(Object object) {
        this(object, true);
    }

    /**
     * For null or a non-RequestHost object, host stays null and notifyHost stays false.
     */
    public SuRequestObserverAndroid(Object object, boolean notifyHost) {
        this();
        if (object == null || !(object instanceof RequestHost)) {
            return;
        }
        host = (RequestHost) object;
        this.notifyHost = notifyHost;
    }

    /**
     * Without a host nothing counts as destroyed, so results are always delivered.
     */
    protected boolean isHostDestroyed() {
        if (host == null) {
            return false;
        }

        return host.isDestroyed();
    }

    @Override
    public void onRequestAdded(ApiRequest request) {
        // The request is stored every time, but attached only when there is a host and notifyHost
        // is true.
        this.request = request;

        if (host != null && notifyHost) {
            host.attachRequest(this.request);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRequestCompleted(final ApiRequest request, final SuDataModel data) {
        // The host is checked once, before posting; onResult runs later on the main thread.
        if (isHostDestroyed()) {
            return;
        }
        SUApp.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The cast is unchecked; a model of another type fails only where the subclass
                // uses it as T.
                onResult(request, (T) data);
            }
        });
    }

    /**
     * Called on the main thread when a request has completed and the host was
     * not destroyed.
     *
     * @param request
     *            Request attempted.
     * @param data
     *            The result data.
     */
    public abstract void onResult(ApiRequest request, T data);
}
