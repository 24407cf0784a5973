// Part of the stand-in for the Facebook SDK (Facebook sign-in can't be had here): the one HTTP
// call that the stand-in login and Graph requests make to the stub server.
package com.facebook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class StubHttp {

    public final int Status;
    public final String Body;

    private StubHttp(int status, String body) {
        Status = status;
        Body = body;
    }

    public static StubHttp Send(String method, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            if ("POST".equals(method)) {
                // an empty body
                conn.setDoOutput(true);
                conn.getOutputStream().close();
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new StubHttp(status, Read(in));
        } finally {
            conn.disconnect();
        }
    }

    public static String Encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String Read(InputStream in) throws IOException {
        if (in == null) return "";
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
