// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (Play services cannot be had
// here). connect() succeeds as it would on a device signed in to a Google account that has granted the asked-for
// scopes: the callbacks hear onConnected on the main thread, and a connection-failed listener is never called.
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
        void onConnected(Bundle connectionHint);

        /**
         * Never called by this stub, since its connection cannot be lost.
         */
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

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final Set<Api<?>> apis = new HashSet<Api<?>>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            connectionCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            // connect() never fails here.
            return this;
        }

        /**
         * The options argument is dropped; only the Api's presence counts, for the check in
         * build().
         */
        public <O extends Api.ApiOptions.HasOptions> Builder addApi(Api<O> api, O options) {
            apis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            // The account has granted every scope already.
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return new ClientImpl(context, connectionCallbacks);
        }
    }

    private static final class ClientImpl extends GoogleApiClient {
        private static final int DISCONNECTED = 0;
        private static final int CONNECTING = 1;
        private static final int CONNECTED = 2;

        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int state = DISCONNECTED;

        ClientImpl(Context context, List<ConnectionCallbacks> connectionCallbacks) {
            this.context = context;
            this.connectionCallbacks = new ArrayList<ConnectionCallbacks>(connectionCallbacks);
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
    }
}
