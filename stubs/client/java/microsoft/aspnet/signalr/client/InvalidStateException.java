// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client), which isn't served: only the
// members the app calls, over one WebSocket (Java-WebSocket) to the stub server's hub.
package microsoft.aspnet.signalr.client;

/**
 * Thrown when an operation needs another connection state (a hub proxy is created only while
 * disconnected).
 */
public class InvalidStateException extends Exception {
    public InvalidStateException(ConnectionState state) {
        super("The operation is not allowed in the '" + state + "' state");
    }
}
