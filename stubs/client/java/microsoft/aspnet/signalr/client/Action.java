// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client), which isn't served: only the
// members the app calls, over one WebSocket (Java-WebSocket) to the stub server's hub.
package microsoft.aspnet.signalr.client;

/**
 * Run with a future's result once it completes.
 */
public interface Action<T> {
    void run(T obj) throws Exception;
}
