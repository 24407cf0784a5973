// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client), which isn't served: only the
// members the app calls, over one WebSocket (Java-WebSocket) to the stub server's hub.
package microsoft.aspnet.signalr.client;

import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;

/**
 * Holds the platform component the app loads. The WebSocket transport here needs nothing from it.
 */
public class Platform {
    private static AndroidPlatformComponent mPlatformComponent;

    public static synchronized void loadPlatformComponent(AndroidPlatformComponent platformComponent) {
        mPlatformComponent = platformComponent;
    }
}
