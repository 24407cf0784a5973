// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client), which isn't served: only the
// members the app calls, over one WebSocket (Java-WebSocket) to the stub server's hub.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.InvalidStateException;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;

/**
 * A hub connection over one WebSocket. Frames are JSON: invoke {"I","H","M","A"}, reply {"I"}
 * or {"I","E"}, event {"H","M","A"}. Callbacks run on the socket's thread. A connection lost
 * while connected goes Reconnecting and is tried again a few times before it is Disconnected.
 */
public class HubConnection {
    static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    private static final int ReconnectTries = 3;
    private static final long ReconnectDelayMs = 2000;
    private static final Timer ReconnectTimer = new Timer("SignalR reconnect", true);

    private final String mUrl;
    private final Logger mLogger;
    private final Object mLock = new Object();
    private final Map<String, HubProxy> mProxies = new HashMap<String, HubProxy>();
    private final Map<String, SignalRFuture<Void>> mPendingInvokes = new HashMap<String, SignalRFuture<Void>>();
    private int mLastInvokeId = 0;

    private volatile ConnectionState mState = ConnectionState.Disconnected;
    private HubSocket mSocket;
    // Changes on every start and stop, so that late socket events and reconnect tries of an
    // earlier run are ignored.
    private int mGeneration = 0;
    private int mReconnectTry = 0;
    private SignalRFuture<Void> mStartFuture;

    private volatile StateChangedCallback mOnStateChanged;
    private volatile Runnable mOnConnected;
    private volatile Runnable mOnClosed;
    private volatile Runnable mOnReconnecting;
    private volatile Runnable mOnReconnected;
    private volatile ErrorCallback mOnError;

    /**
     * http(s) becomes ws(s) and the query string is appended. The stub hub serves at the given
     * address itself, so useDefaultUrl adds no path.
     */
    public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
        String wsUrl = url;
        if (wsUrl.startsWith("https://")) {
            wsUrl = "wss://" + wsUrl.substring("https://".length());
        } else if (wsUrl.startsWith("http://")) {
            wsUrl = "ws://" + wsUrl.substring("http://".length());
        }
        if (queryString != null && queryString.length() > 0) {
            wsUrl += (wsUrl.contains("?") ? "&" : "?") + queryString;
        }
        mUrl = wsUrl;
        mLogger = logger;
    }

    public HubProxy createHubProxy(String hubName) throws InvalidStateException {
        synchronized (mLock) {
            if (mState != ConnectionState.Disconnected) {
                throw new InvalidStateException(mState);
            }
            String key = hubName.toLowerCase(Locale.US);
            HubProxy proxy = mProxies.get(key);
            if (proxy == null) {
                proxy = new HubProxy(this, hubName);
                mProxies.put(key, proxy);
            }
            return proxy;
        }
    }

    public ConnectionState getState() {
        return mState;
    }

    /**
     * Completes when the socket is open, fails when it cannot be opened. While not disconnected
     * it returns the running start's future.
     */
    public SignalRFuture<Void> start() {
        SignalRFuture<Void> future;
        HubSocket socket = null;
        URISyntaxException badUrl = null;
        synchronized (mLock) {
            if (mState != ConnectionState.Disconnected) {
                return mStartFuture;
            }
            future = new SignalRFuture<Void>();
            mStartFuture = future;
            mGeneration++;
            try {
                socket = new HubSocket(new URI(mUrl));
                mSocket = socket;
                mState = ConnectionState.Connecting;
            } catch (URISyntaxException e) {
                badUrl = e;
            }
        }
        if (badUrl != null) {
            future.triggerError(badUrl);
            return future;
        }
        // No negotiate request comes first here, unlike the library's start, which negotiates over
        // HTTP before it opens a transport; the WebSocket is opened straight at mUrl.
        fireStateChanged(ConnectionState.Disconnected, ConnectionState.Connecting);
        socket.connect();
        return future;
    }

    public void stop() {
        HubSocket socket;
        ConnectionState oldState;
        List<SignalRFuture<Void>> pending;
        synchronized (mLock) {
            oldState = mState;
            if (oldState == ConnectionState.Disconnected) {
                return;
            }
            mGeneration++;
            socket = mSocket;
            mSocket = null;
            mState = ConnectionState.Disconnected;
            pending = takePendingInvokes();
        }
        // The library's stop also tells the server through its transport's abort request; here the
        // socket is only closed.
        if (socket != null) {
            // Its close event is ignored: it is no longer the current socket.
            socket.close();
        }
        fireStateChanged(oldState, ConnectionState.Disconnected);
        failInvokes(pending, "The connection was stopped");
        runCallback(mOnClosed);
    }

    public void stateChanged(StateChangedCallback callback) {
        mOnStateChanged = callback;
    }

    public void connected(Runnable callback) {
        mOnConnected = callback;
    }

    public void error(ErrorCallback callback) {
        mOnError = callback;
    }

    public void closed(Runnable callback) {
        mOnClosed = callback;
    }

    public void reconnecting(Runnable callback) {
        mOnReconnecting = callback;
    }

    public void reconnected(Runnable callback) {
        mOnReconnected = callback;
    }

    SignalRFuture<Void> invoke(String hubName, String method, Object[] args) {
        JsonArray jsonArgs = new JsonArray();
        if (args != null) {
            for (Object arg : args) {
                jsonArgs.add(gson.toJsonTree(arg));
            }
        }
        SignalRFuture<Void> future = new SignalRFuture<Void>();
        HubSocket socket;
        String id;
        synchronized (mLock) {
            socket = mSocket;
            if (socket == null) {
                throw new WebsocketNotConnectedException();
            }
            id = String.valueOf(++mLastInvokeId);
            mPendingInvokes.put(id, future);
        }
        JsonObject message = new JsonObject();
        message.addProperty("I", id);
        message.addProperty("H", hubName);
        message.addProperty("M", method);
        message.add("A", jsonArgs);
        try {
            socket.send(gson.toJson(message));
        } catch (WebsocketNotConnectedException e) {
            synchronized (mLock) {
                mPendingInvokes.remove(id);
            }
            throw e;
        }
        return future;
    }

    private void onSocketOpen(HubSocket socket) {
        ConnectionState oldState;
        Runnable callback;
        SignalRFuture<Void> startFuture;
        synchronized (mLock) {
            if (socket != mSocket) {
                return;
            }
            oldState = mState;
            mState = ConnectionState.Connected;
            mReconnectTry = 0;
            startFuture = mStartFuture;
            if (oldState == ConnectionState.Reconnecting) {
                callback = mOnReconnected;
            } else {
                callback = mOnConnected;
            }
        }
        fireStateChanged(oldState, ConnectionState.Connected);
        if (oldState != ConnectionState.Reconnecting) {
            startFuture.setResult(null);
        }
        runCallback(callback);
    }

    private void onSocketMessage(HubSocket socket, String text) {
        synchronized (mLock) {
            if (socket != mSocket) {
                return;
            }
        }
        try {
            JsonObject message = gson.fromJson(text, JsonObject.class);
            if (message.has("I")) {
                SignalRFuture<Void> future;
                synchronized (mLock) {
                    future = mPendingInvokes.remove(message.get("I").getAsString());
                }
                if (future != null) {
                    // A reply's result value, "R" in the library's hub protocol, is never read
                    // here; each invoke completes with null or an error.
                    if (message.has("E") && !message.get("E").isJsonNull()) {
                        future.triggerError(new Exception(message.get("E").getAsString()));
                    } else {
                        future.setResult(null);
                    }
                }
            } else if (message.has("M")) {
                HubProxy proxy;
                synchronized (mLock) {
                    proxy = message.has("H") ? mProxies.get(message.get("H").getAsString().toLowerCase(Locale.US)) : null;
                }
                if (proxy != null) {
                    proxy.onEvent(message.get("M").getAsString(),
                            message.has("A") ? message.getAsJsonArray("A") : null);
                }
            }
        } catch (RuntimeException e) {
            log("Failed handling hub message: " + stackTrace(e));
            fireError(e);
        }
    }

    private void onSocketError(HubSocket socket, Exception error) {
        SignalRFuture<Void> startFuture = null;
        synchronized (mLock) {
            if (socket != mSocket) {
                return;
            }
            if (mState == ConnectionState.Connecting) {
                startFuture = mStartFuture;
            }
        }
        log("Socket error: " + error);
        if (startFuture != null) {
            startFuture.triggerError(error);
        }
        fireError(error);
    }

    /**
     * Loss of the connection is seen only through the socket closing; there is no keep-alive
     * timeout as in the library's heartbeat monitor.
     */
    private void onSocketClose(HubSocket socket, int code, String reason, boolean remote) {
        ConnectionState oldState;
        ConnectionState newState;
        List<SignalRFuture<Void>> pending;
        SignalRFuture<Void> startFuture;
        int generation;
        boolean retry = false;
        synchronized (mLock) {
            if (socket != mSocket) {
                return;
            }
            oldState = mState;
            startFuture = mStartFuture;
            generation = mGeneration;
            pending = takePendingInvokes();
            // Codes 4000-4999 are the hub refusing the connection (4001: bad token): not retried.
            boolean refused = code >= 4000 && code < 5000;
            if (oldState == ConnectionState.Connected && !refused) {
                newState = ConnectionState.Reconnecting;
                mReconnectTry = 0;
                retry = true;
            } else if (oldState == ConnectionState.Reconnecting && !refused && ++mReconnectTry < ReconnectTries) {
                newState = ConnectionState.Reconnecting;
                retry = true;
            } else {
                newState = ConnectionState.Disconnected;
                mSocket = null;
            }
            mState = newState;
        }
        log("Socket closed: " + code + " " + reason);
        failInvokes(pending, "The connection was lost");
        if (oldState == ConnectionState.Connected && newState == ConnectionState.Reconnecting) {
            runCallback(mOnReconnecting);
        }
        if (newState == ConnectionState.Disconnected) {
            Exception error = new Exception("Connection closed: " + code + " " + reason);
            if (oldState == ConnectionState.Connecting && !startFuture.isDone()) {
                startFuture.triggerError(error);
                fireError(error);
            } else if (code >= 4000 && code < 5000) {
                fireError(error);
            }
        }
        fireStateChanged(oldState, newState);
        if (newState == ConnectionState.Disconnected) {
            runCallback(mOnClosed);
        }
        if (retry) {
            scheduleReconnect(generation);
        }
    }

    private void scheduleReconnect(final int generation) {
        ReconnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                HubSocket socket;
                synchronized (mLock) {
                    // A stop or a new start in the meantime ends these tries.
                    if (generation != mGeneration || mState != ConnectionState.Reconnecting) {
                        return;
                    }
                    try {
                        socket = new HubSocket(new URI(mUrl));
                    } catch (URISyntaxException e) {
                        return;
                    }
                    mSocket = socket;
                }
                socket.connect();
            }
        }, ReconnectDelayMs);
    }

    private List<SignalRFuture<Void>> takePendingInvokes() {
        List<SignalRFuture<Void>> pending = new ArrayList<SignalRFuture<Void>>(mPendingInvokes.values());
        mPendingInvokes.clear();
        return pending;
    }

    private void failInvokes(List<SignalRFuture<Void>> pending, String message) {
        for (SignalRFuture<Void> future : pending) {
            future.triggerError(new Exception(message));
        }
    }

    private void fireStateChanged(ConnectionState oldState, ConnectionState newState) {
        StateChangedCallback callback = mOnStateChanged;
        if (callback == null || oldState == newState) {
            return;
        }
        try {
            callback.stateChanged(oldState, newState);
        } catch (RuntimeException e) {
            log("stateChanged callback failed: " + stackTrace(e));
        }
    }

    private void fireError(Throwable error) {
        ErrorCallback callback = mOnError;
        if (callback == null) {
            return;
        }
        try {
            callback.onError(error);
        } catch (RuntimeException e) {
            log("error callback failed: " + stackTrace(e));
        }
    }

    private void runCallback(Runnable callback) {
        if (callback == null) {
            return;
        }
        try {
            callback.run();
        } catch (RuntimeException e) {
            log("Callback failed: " + stackTrace(e));
        }
    }

    private void log(String message) {
        if (mLogger != null) {
            mLogger.log(message, LogLevel.Critical);
        }
    }

    private static String stackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    private class HubSocket extends WebSocketClient {
        HubSocket(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            onSocketOpen(this);
        }

        @Override
        public void onMessage(String message) {
            onSocketMessage(this, message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            onSocketClose(this, code, reason, remote);
        }

        @Override
        public void onError(Exception ex) {
            onSocketError(this, ex);
        }
    }
}
