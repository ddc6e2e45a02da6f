// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (Play services cannot be had
// here). connect() succeeds as it would on a device signed in to a Google account: the callbacks hear
// onConnected on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class GoogleApiClient {

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    public abstract Context getContext();

    public abstract boolean hasApi(Api<?> api);

    public abstract Set<Scope> getScopes();

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
        private final Set<Api<?>> apis = new HashSet<Api<?>>();
        private final Set<Scope> scopes = new HashSet<Scope>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            connectionCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public <O extends Api.ApiOptions.HasOptions> Builder addApi(Api<O> api, O options) {
            apis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return new ClientImpl(context, connectionCallbacks, failedListeners, apis, scopes);
        }
    }

    private static final class ClientImpl extends GoogleApiClient {
        private static final int DISCONNECTED = 0;
        private static final int CONNECTING = 1;
        private static final int CONNECTED = 2;

        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks;
        private final List<OnConnectionFailedListener> failedListeners;
        private final Set<Api<?>> apis;
        private final Set<Scope> scopes;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int state = DISCONNECTED;

        ClientImpl(Context context, List<ConnectionCallbacks> connectionCallbacks,
                   List<OnConnectionFailedListener> failedListeners, Set<Api<?>> apis, Set<Scope> scopes) {
            this.context = context;
            this.connectionCallbacks = new ArrayList<ConnectionCallbacks>(connectionCallbacks);
            this.failedListeners = new ArrayList<OnConnectionFailedListener>(failedListeners);
            this.apis = apis;
            this.scopes = scopes;
        }

        @Override
        public synchronized void connect() {
            if (state != DISCONNECTED) {
                return;
            }
            state = CONNECTING;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (ClientImpl.this) {
                        if (state != CONNECTING) {
                            return;
                        }
                        state = CONNECTED;
                    }
                    for (ConnectionCallbacks callbacks : connectionCallbacks) {
                        callbacks.onConnected(null);
                    }
                }
            });
        }

        @Override
        public synchronized void disconnect() {
            state = DISCONNECTED;
        }

        @Override
        public synchronized boolean isConnected() {
            return state == CONNECTED;
        }

        @Override
        public synchronized boolean isConnecting() {
            return state == CONNECTING;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public boolean hasApi(Api<?> api) {
            return apis.contains(api);
        }

        @Override
        public Set<Scope> getScopes() {
            return scopes;
        }
    }
}
