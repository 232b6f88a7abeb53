// Stand-in for Google Play services' GoogleApiClient: this device has no Google Play services, so connect()
// reports onConnectionFailed to the registered listeners with a ConnectionResult that has no resolution
// (SERVICE_MISSING), isConnected() stays false and disconnect() has nothing to end. Written from the app's callers (MainActivity,
// TransactionManager); only the members they use.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /** The API is never reached on this device: only accepted. */
        public Builder addApi(Api api) {
            return this;
        }

        /** No token is ever asked for on this device: only accepted. */
        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks, failedListeners);
        }
    }

    /** Kept as registered; never called, since no connection is ever made. */
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failedListeners) {
        this.callbacks = new ArrayList<>(callbacks);
        this.failedListeners = new ArrayList<>(failedListeners);
    }

    /**
     * Tries to connect: with no Google Play services on this device it fails at once, telling each
     * registered OnConnectionFailedListener, on the calling thread, with a result that has no resolution.
     */
    public void connect() {
        ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
        for (OnConnectionFailedListener listener : new ArrayList<>(failedListeners)) {
            listener.onConnectionFailed(result);
        }
    }

    public boolean isConnected() {
        return false;
    }

    /** Ends the connection: a client here never connects, so there is none to end. */
    public void disconnect() {
    }

    /** What a disconnected client does when an API call is made on it. */
    public static IllegalStateException notConnected() {
        return new IllegalStateException("GoogleApiClient is not connected yet.");
    }
}
