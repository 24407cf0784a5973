// Part of the stub server that stands in for the app's backend, which can't be had here.
// Shared plumbing of the HTTP handlers: one request (method, path, query, body), JSON answers
// with the app's Gson date format, errors as status codes, and the bearer-token check.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Http implements HttpHandler
{
    public static final Gson Json = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    /** Thrown by a handler to answer with a status code and a message. */
    public static class Fail extends RuntimeException
    {
        final int Code;

        public Fail(int code, String message)
        {
            super(message);
            Code = code;
        }
    }

    public static class Request
    {
        public final HttpExchange Exchange;
        public final String Method;
        public final String Path;        // without the handler's context, e.g. "/me"
        public final Map<String, String> Query = new LinkedHashMap<>();

        Request(HttpExchange ex) throws UnsupportedEncodingException
        {
            Exchange = ex;
            Method = ex.getRequestMethod().toUpperCase();
            Path = ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length());
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null)
                for (String pair : raw.split("&"))
                {
                    int eq = pair.indexOf('=');
                    if (pair.isEmpty())
                        continue;
                    Query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
        }

        public String Body() throws IOException
        {
            InputStream in = Exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }

        public String Param(String name)
        {
            String v = Query.get(name);
            if (v == null)
                throw new Fail(400, "Missing parameter " + name);
            return v;
        }

        public long LongParam(String name)
        {
            try
            {
                return Long.parseLong(Param(name));
            }
            catch (NumberFormatException e)
            {
                throw new Fail(400, "Bad parameter " + name);
            }
        }

        public double DoubleParam(String name)
        {
            try
            {
                return Double.parseDouble(Param(name));
            }
            catch (NumberFormatException e)
            {
                throw new Fail(400, "Bad parameter " + name);
            }
        }

        public String Bearer()
        {
            String auth = Exchange.getRequestHeaders().getFirst("Authorization");
            return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        }
    }

    protected final Store Db;

    protected Http(Store store)
    {
        Db = store;
    }

    protected abstract void Serve(Request req) throws Exception;

    @Override
    public void handle(HttpExchange ex) throws IOException
    {
        try
        {
            Serve(new Request(ex));
        }
        catch (Fail f)
        {
            JsonObject err = new JsonObject();
            err.addProperty("Message", f.getMessage());
            Send(ex, f.Code, err.toString());
        }
        catch (Exception e)
        {
            JsonObject err = new JsonObject();
            err.addProperty("Message", String.valueOf(e));
            Send(ex, 500, err.toString());
        }
        finally
        {
            ex.close();
        }
    }

    /** The caller's user id from the bearer token; 401 without a valid one. */
    protected long Caller(Request req)
    {
        Long id = Db.UserIdForToken(req.Bearer());
        if (id == null)
            throw new Fail(401, "Invalid or missing bearer token");
        return id;
    }

    /** Answers {"Data": data}. */
    protected static void SendData(Request req, Object data) throws IOException
    {
        JsonObject body = new JsonObject();
        body.add("Data", Json.toJsonTree(data));
        Send(req.Exchange, 200, body.toString());
    }

    protected static void Send(HttpExchange ex, int code, String json) throws IOException
    {
        Send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    protected static void Send(HttpExchange ex, int code, String contentType, byte[] bytes) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
