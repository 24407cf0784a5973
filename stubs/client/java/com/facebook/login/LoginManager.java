// Stand-in for the Facebook SDK's LoginManager: Facebook sign-in can't be had here. Login asks the
// stub server (App.AppSettings.FacebookGraphUrl + "/stub/login") to sign in the stub user named by
// LoginManager.StubUser; the server grants the asked permissions less those that user
// declines.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dralador.mobile.android.common.App;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.StubHttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginManager {

    private static LoginManager instance;

    // The stub user that a login signs in (the Facebook id, "fb", of a user in the stub server's seed data).
    public static String StubUser = "fb1";

    // No login activity runs here, so the callback registered last (each login screen registers
    // its own in onCreate) is the one a login answers.
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Signs in on a background thread. On the main looper it then sets the current AccessToken and
     * Profile (their trackers hear of it) and calls the registered callback. A login while a token
     * of the same user is current keeps that token's grants.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> loginCallback = callback;
        final Set<String> requested = new LinkedHashSet<>(permissions);
        final AccessToken previous = AccessToken.getCurrentAccessToken();
        final String user = StubUser;

        final Set<String> asked = new LinkedHashSet<>(requested);
        if (previous != null && user.equals(previous.getUserId())) {
            asked.addAll(previous.getPermissions());
        }
        StringBuilder joined = new StringBuilder();
        for (String permission : asked) {
            if (joined.length() > 0) joined.append(',');
            joined.append(StubHttp.Encode(permission));
        }
        final String url = App.AppSettings.FacebookGraphUrl + "/stub/login?user=" + StubHttp.Encode(user)
                + "&permissions=" + joined;

        new Thread(new Runnable() {
            @Override
            public void run() {
                AccessToken token = null;
                String error = null;
                try {
                    StubHttp reply = StubHttp.Send("POST", url);
                    if (reply.Status >= 400) {
                        error = "Facebook login failed (HTTP " + reply.Status + "): " + reply.Body;
                    } else {
                        JSONObject json = new JSONObject(reply.Body);
                        Set<String> granted = ToSet(json.optJSONArray("granted"));
                        Set<String> declined = ToSet(json.optJSONArray("declined"));
                        // Declined before and not asked again stays declined.
                        if (previous != null && user.equals(previous.getUserId())) {
                            for (String permission : previous.getDeclinedPermissions()) {
                                if (!asked.contains(permission) && !granted.contains(permission)) declined.add(permission);
                            }
                        }
                        token = new AccessToken(json.getString("token"), json.getString("userId"), granted, declined);
                    }
                } catch (IOException | JSONException e) {
                    error = "Facebook login failed: " + e;
                }
                final AccessToken newToken = token;
                final String failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (newToken == null) {
                            if (loginCallback != null) loginCallback.onError(new FacebookException(failure));
                            return;
                        }
                        Set<String> recentlyGranted = new LinkedHashSet<>(requested);
                        recentlyGranted.retainAll(newToken.getPermissions());
                        Set<String> recentlyDenied = new LinkedHashSet<>(requested);
                        recentlyDenied.retainAll(newToken.getDeclinedPermissions());

                        AccessToken.setCurrentAccessToken(newToken);
                        Profile.setCurrentProfile(new Profile(newToken.getUserId()));
                        if (loginCallback != null) {
                            loginCallback.onSuccess(new LoginResult(recentlyGranted, recentlyDenied));
                        }
                    }
                });
            }
        }, "FacebookLogin").start();
    }

    private static Set<String> ToSet(JSONArray array) throws JSONException {
        Set<String> set = new LinkedHashSet<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) set.add(array.getString(i));
        }
        return set;
    }
}
