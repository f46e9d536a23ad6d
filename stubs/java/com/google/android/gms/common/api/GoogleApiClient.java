// Stand-in for Google Play services' GoogleApiClient (the Play services client is replaced as a whole, see README): connects as the one local account and calls back on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleApiClient {
    public final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private volatile int state; // 0 disconnected, 1 connecting, 2 connected
    private volatile int attempt;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
    }

    public void connect() {
        if (state != 0) return;
        state = 1;
        final int current = ++attempt;
        new Handler(Looper.getMainLooper()).post(() -> {
            // A disconnect, or a disconnect and a new connect, before this runs drops the stale
            // attempt.
            if (current != attempt || state == 0) return;
            state = 2;
            for (ConnectionCallbacks c : callbacks) c.onConnected(null);
        });
    }

    /**
     * The real client throws on the UI thread and waits up to the timeout, but this returns
     * SUCCESS at once; onConnected still arrives later from the posted connect.
     */
    public ConnectionResult blockingConnect(long time, TimeUnit unit) {
        connect();
        if (state == 1) state = 2;
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public void disconnect() {
        state = 0;
    }

    public void reconnect() {
        if (state == 0) return;
        disconnect();
        connect();
    }

    public boolean isConnected() {
        return state == 2;
    }

    public boolean isConnecting() {
        return state == 1;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** The stand-in reaches every API and scope, so they are accepted as given and the connection never fails. */
    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
