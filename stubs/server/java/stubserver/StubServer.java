// Part of the stub server that stands in for the app's backend, which can't be had here.
// The program: REST (/auth, /profiles), the Facebook Graph stand-in (/graph), places (/places) and
// photo files (/photos) over HTTP, plus the chat hub (ChatHub, a WebSocket server), all on
// 127.0.0.1 and all sharing one in-memory Store seeded from the data file.
// Run: main [httpPort=8085] [hubPort=8086] [dataFile=stubs/data/users.json]; 0 = a free port.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer
{
    private final HttpServer Http;
    private final ExecutorService Executor;
    private final ChatHub Hub;
    private final int HubPort;

    private StubServer(HttpServer http, ExecutorService executor, ChatHub hub, int hubPort)
    {
        Http = http;
        Executor = executor;
        Hub = hub;
        HubPort = hubPort;
    }

    public static StubServer Start(int httpPort, int hubPort, String dataFile) throws IOException
    {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        Store store = new Store(dataFile);
        // The hub must know its port before it binds, so a free one is picked first.
        if (hubPort == 0)
            try (ServerSocket probe = new ServerSocket(0, 1, local))
            {
                hubPort = probe.getLocalPort();
            }
        ChatHub hub = new ChatHub(new InetSocketAddress("127.0.0.1", hubPort), store);
        hub.start();

        HttpServer http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        String baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/auth", new AuthHandler(store));
        http.createContext("/profiles", new ProfilesHandler(store, hub));
        http.createContext("/graph", new GraphHandler(store, baseUrl));
        http.createContext("/places", new PlacesHandler(store));
        http.createContext("/photos", new PhotosHandler(store));
        ExecutorService executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.start();
        WaitUntilListening(hubPort);
        System.out.println("Stub server: HTTP on 127.0.0.1:" + http.getAddress().getPort() + ", chat hub on 127.0.0.1:" + hubPort);
        return new StubServer(http, executor, hub, hubPort);
    }

    /** The hub binds on its own thread; callers may connect as soon as Start returns. */
    private static void WaitUntilListening(int port)
    {
        for (int i = 0; i < 250; i++)
        {
            try (Socket s = new Socket("127.0.0.1", port))
            {
                return;
            }
            catch (IOException e)
            {
                try
                {
                    Thread.sleep(20);
                }
                catch (InterruptedException ie)
                {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public int getHttpPort()
    {
        return Http.getAddress().getPort();
    }

    public int getHubPort()
    {
        return HubPort;
    }

    public void Stop()
    {
        Http.stop(0);
        Executor.shutdownNow();
        try
        {
            Hub.stop();
        }
        catch (IOException | InterruptedException e)
        {
            // stopping anyway
        }
    }

    public static void main(String[] args) throws IOException
    {
        Start(args.length > 0 ? Integer.parseInt(args[0]) : 8085,
                args.length > 1 ? Integer.parseInt(args[1]) : 8086,
                args.length > 2 ? args[2] : "stubs/data/users.json");
    }
}
