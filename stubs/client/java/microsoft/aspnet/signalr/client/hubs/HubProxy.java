// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client), which isn't served: only the
// members the app calls, over one WebSocket (Java-WebSocket) to the stub server's hub.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import microsoft.aspnet.signalr.client.SignalRFuture;

/**
 * One hub on a HubConnection: invokes its methods and dispatches its events. Event names match
 * without regard to case.
 */
public class HubProxy {
    private final HubConnection mConnection;
    private final String mHubName;
    private final Map<String, List<Subscription<?>>> mSubscriptions = new HashMap<String, List<Subscription<?>>>();

    HubProxy(HubConnection connection, String hubName) {
        mConnection = connection;
        mHubName = hubName;
    }

    /**
     * The future completes with the hub's reply to this call, or fails with its error. Throws
     * WebsocketNotConnectedException when the socket is not open.
     */
    public SignalRFuture<Void> invoke(String method, Object... args) {
        return mConnection.invoke(mHubName, method, args);
    }

    /**
     * The event's first argument is read as parameterType.
     */
    public <T> void on(String eventName, SubscriptionHandler1<T> handler, Class<T> parameterType) {
        String key = eventName.toLowerCase(Locale.US);
        synchronized (mSubscriptions) {
            List<Subscription<?>> list = mSubscriptions.get(key);
            if (list == null) {
                list = new ArrayList<Subscription<?>>();
                mSubscriptions.put(key, list);
            }
            list.add(new Subscription<T>(handler, parameterType));
        }
    }

    void onEvent(String eventName, JsonArray args) {
        List<Subscription<?>> list;
        synchronized (mSubscriptions) {
            List<Subscription<?>> registered = mSubscriptions.get(eventName.toLowerCase(Locale.US));
            if (registered == null) {
                return;
            }
            list = new ArrayList<Subscription<?>>(registered);
        }
        JsonElement arg = args != null && args.size() > 0 ? args.get(0) : JsonNull.INSTANCE;
        for (Subscription<?> subscription : list) {
            subscription.run(arg);
        }
    }

    private static class Subscription<T> {
        final SubscriptionHandler1<T> Handler;
        final Class<T> Type;

        Subscription(SubscriptionHandler1<T> handler, Class<T> type) {
            Handler = handler;
            Type = type;
        }

        void run(JsonElement arg) {
            Handler.run(HubConnection.gson.fromJson(arg, Type));
        }
    }
}
