// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client), which isn't served: only the
// members the app calls, over one WebSocket (Java-WebSocket) to the stub server's hub.
package microsoft.aspnet.signalr.client.http.android;

/**
 * Marks the Android platform for Platform.loadPlatformComponent.
 */
public class AndroidPlatformComponent {
    public AndroidPlatformComponent() {
    }
}
