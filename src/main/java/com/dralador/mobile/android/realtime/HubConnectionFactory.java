/*
 * Holds one process-wide SignalR hub connection and its chat hub proxy behind a lazily created
 * singleton. connect builds a fresh HubConnection carrying the access token, registers its
 * callbacks and starts it. It returns its own future, which completes on the connected event and
 * fails on proxy-creation failure or on an error that arrives before completion. When the
 * connection enters Reconnecting, the handler stops it and starts it again only if
 * Util.IsAppOnline reports true. disconnect stops a live connection and drops the proxy; until the
 * first connect both getters return null.
 */
package com.dralador.mobile.android.realtime;

import android.content.Context;
import android.util.Log;

import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.Util;

import java.util.Timer;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.InvalidStateException;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

public class HubConnectionFactory {
    private static HubConnectionFactory mInstance= null;

    private HubConnection mConnection;
    private HubProxy mChat;
    /**
     * This class only cancels and clears this timer, in the connected callback.
     */
    Timer AutoReconnectTimer;
    private boolean DisconnectionExpected = false;
    /**
     * The library's own start future, kept separately from the future that connect returns.
     */
    SignalRFuture<Void> connectionFuture;

    protected HubConnectionFactory(){
        // Exists only to defeat instantiation.
    }
    /**
     * Synchronized so that concurrent first calls create just one instance.
     */
    public static synchronized HubConnectionFactory getInstance(){
        if(mInstance == null){
            mInstance = new HubConnectionFactory();
        }
        return mInstance;
    }

    public HubConnection getHubConnection()
    {
        return mConnection;
    }

    public HubProxy getChatHub()
    {
        return mChat;
    }

    /**
     * The returned future completes only through the connected and error callbacks registered in
     * createObjects. Each call replaces the stored connection and proxy.
     */
    public SignalRFuture<Void> connect(String url, String AccessToken, Context context) {
        SignalRFuture<Void> future = new SignalRFuture<Void>();
        createObjects(url, AccessToken, context, future);

        return future;
    }

    public void createObjects(String url, final String AccessToken, final Context context, final SignalRFuture<Void> future) {
        // The token is passed as an access_token query string, and the third argument is the
        // client's useDefaultUrl flag. The logger forwards only Critical messages to logcat.
        mConnection = new HubConnection(url, "access_token=" + AccessToken, true, new Logger() {
            public void log(String message, LogLevel level) {
                if(level == LogLevel.Critical)
                    Log.d("SignalR", level.toString() + ": " + message);
            }
        });
        try {
            // A proxy-creation failure fails the future, but setup continues and start is still
            // called.
            mChat = mConnection.createHubProxy(App.AppSettings.SignalRChatHub);
        } catch (InvalidStateException e) {
            Log.d("SignalR", "Error getting creating proxy: " + e.toString());
            future.triggerError(e);
        }

        mConnection.stateChanged(new StateChangedCallback() {

            @Override
            public void stateChanged(ConnectionState oldState, ConnectionState newState) {
                // Example: the link drops, state becomes Reconnecting, the connection is stopped,
                // and it restarts only when online. Otherwise it stays stopped, and states other
                // than Reconnecting do nothing here.
                if(newState != ConnectionState.Connected) {
                    if (newState == ConnectionState.Reconnecting) {
                        mConnection.stop();
                        if (Util.IsAppOnline(context)) {
                            mConnection.start();
                        }
                    } else if (newState == ConnectionState.Disconnected) {
                    }
                }
            }
        });
        mConnection.connected(new Runnable() {
            @Override
            public void run() {
                // Cancels any pending timer, then completes the caller's future with a null
                // result.
                if(AutoReconnectTimer != null) {
                    AutoReconnectTimer.cancel();
                    AutoReconnectTimer = null;
                }
                future.setResult(null);
            }
        });
        mConnection.error(new ErrorCallback() {
            @Override
            public void onError(Throwable throwable) {
                Log.d("SignalR", "Connection error: " + throwable.toString());
                // The isDone check lets only an error before completion fail the future; later
                // errors are just logged.
                if(!future.isDone())
                    future.triggerError(throwable);
            }
        });

        mConnection.closed(new Runnable() {
            @Override
            public void run() {
                if(DisconnectionExpected)
                {

                }

            }
        });
        mConnection.reconnecting(new Runnable() {
            @Override
            public void run() {

            }
        });
        mConnection.reconnected(new Runnable() {
            @Override
            public void run() {
            }
        });

        // Started once every callback is set, so a fast connect or error is not missed.
        connectionFuture = mConnection.start();
    }

    public void disconnect()
    {
        // The flag is set even when no connection exists.
        DisconnectionExpected = true;
        if(mConnection != null)
        {
            // Stops only a connection that is not already disconnected, and clears the proxy only
            // then. mConnection is kept, so getHubConnection still returns the stopped connection.
            if(mConnection.getState() != ConnectionState.Disconnected)
            {
                mConnection.stop();
                mChat = null;
            }

        }
    }



}
