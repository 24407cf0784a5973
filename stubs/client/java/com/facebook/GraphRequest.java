// Stand-in for the Facebook SDK's GraphRequest: Facebook sign-in can't be had here, so Graph
// requests go to the stub server's Graph endpoint (App.AppSettings.FacebookGraphUrl).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dralador.mobile.android.common.App;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Runs the request on a background thread; the callback gets the answer on the main looper.
     */
    public void executeAsync() {
        // executeAsync returns void in this stub, whereas the Facebook SDK's version returns a
        // GraphRequestAsyncTask, so callers here learn the outcome only through the callback.
        final String url = BuildUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = Execute(url);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onCompleted(response);
                    }
                });
            }
        }, "GraphRequest").start();
    }

    private String BuildUrl() {
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        StringBuilder url = new StringBuilder(App.AppSettings.FacebookGraphUrl).append('/').append(path);
        char separator = '?';
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                url.append(separator).append(StubHttp.Encode(key)).append('=')
                        .append(StubHttp.Encode(String.valueOf(parameters.get(key))));
                separator = '&';
            }
        }
        if (accessToken != null) {
            url.append(separator).append("access_token=").append(StubHttp.Encode(accessToken.getToken()));
        }
        return url.toString();
    }

    private GraphResponse Execute(String url) {
        StubHttp reply;
        try {
            reply = StubHttp.Send(httpMethod.name(), url);
        } catch (IOException e) {
            return new GraphResponse(null, new FacebookRequestError(-1, e.toString()));
        }
        JSONObject json = null;
        try {
            json = new JSONObject(reply.Body);
        } catch (JSONException e) {
            if (reply.Status < 400) return new GraphResponse(null, new FacebookRequestError(reply.Status, e.getMessage()));
        }
        if (reply.Status >= 400 || json.has("error")) {
            String message = reply.Body;
            if (json != null && json.optJSONObject("error") != null) {
                message = json.optJSONObject("error").optString("message", message);
            } else if (json != null && json.has("error")) {
                message = json.optString("error");
            }
            return new GraphResponse(null, new FacebookRequestError(reply.Status, message));
        }
        return new GraphResponse(json, null);
    }
}
