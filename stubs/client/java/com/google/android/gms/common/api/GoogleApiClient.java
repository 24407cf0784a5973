/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient (play-services-base). The served
 * client connects through the Google Play services app, which is not on this host (Robolectric),
 * so play-services-base stays off the class path. Here the only API is the Places stand-in, whose
 * calls are plain HTTP requests to the stub server: connecting needs no handshake and only marks
 * the client usable, and disconnecting marks it unusable again.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    private boolean mConnected;

    GoogleApiClient() {
    }

    public void connect() {
        mConnected = true;
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        /** The stand-in's APIs need no setup, so nothing is kept. */
        public Builder addApi(Api api) {
            return this;
        }

        /** Connecting cannot fail here, so the listener is never called and is not kept. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
