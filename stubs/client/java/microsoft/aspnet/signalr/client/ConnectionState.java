// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client), which isn't served: only the
// members the app calls, over one WebSocket (Java-WebSocket) to the stub server's hub.
package microsoft.aspnet.signalr.client;

public enum ConnectionState {
    Connecting,
    Connected,
    Reconnecting,
    Disconnected
}
