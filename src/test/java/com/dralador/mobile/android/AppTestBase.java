package com.dralador.mobile.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.dralador.mobile.android.common.Api;
import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.AppPreferences;
import com.dralador.mobile.android.common.BusProvider;
import com.dralador.mobile.android.realtime.HubConnectionFactory;
import com.dralador.mobile.android.realtime.RealtimeHelper;
import com.dralador.mobile.android.search.SearchUtil;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.squareup.otto.Bus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a fresh stub server for each test on free ports and points the app's settings at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer Server;
    protected String BaseUrl;

    @Before
    public void StartServer() throws Exception {
        Server = StubServer.Start(0, 0, "stubs/data/users.json");
        BaseUrl = "http://127.0.0.1:" + Server.getHttpPort();
        App.AppSettings.ApiUrl = BaseUrl;
        App.AppSettings.PhotosBaseUrl = BaseUrl + "/photos/";
        App.AppSettings.FacebookGraphUrl = BaseUrl + "/graph";
        App.AppSettings.PlacesUrl = BaseUrl + "/places";
        App.AppSettings.SignalRUrl = "http://127.0.0.1:" + Server.getHubPort() + "/";
        LoginManager.StubUser = "fb1";
        App.AppSettings.BearerToken = null;
        App.AppSettings.Me = 0;
        App.AppSettings.ActiveChatUser = null;
        AccessToken.setCurrentAccessToken(null);
        // the realtime singletons keep the first context and hub address they saw
        ResetStatic(RealtimeHelper.class, "mInstance");
        ResetStatic(HubConnectionFactory.class, "mInstance");
        // the process-wide bus still holds what earlier tests registered (their helper, and the
        // fragments of activities never destroyed), which would answer this test's events
        Field handlers = Bus.class.getDeclaredField("handlersByType");
        handlers.setAccessible(true);
        ((Map<?, ?>) handlers.get(BusProvider.getInstance())).clear();
    }

    @After
    public void StopServer() {
        Server.Stop();
    }

    /** Sets a static field to null. */
    private static void ResetStatic(Class<?> Type, String Name) throws Exception {
        Field field = Type.getDeclaredField(Name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds (background work posts to it). */
    protected static void WaitFor(BooleanSupplier Condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Lets pending background replies arrive and runs what they post. */
    protected static void Settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What a finished login leaves behind (as the intro's verified path does): the device account
     * with the token, the saved profile and the default search preferences.
     */
    protected long SignIn(String FbUser) throws Exception {
        JsonObject fb = Call("POST", "/graph/stub/login?user=" + FbUser
                + "&permissions=public_profile,user_birthday,user_photos,user_relationships", null);
        JsonObject reg = Call("GET", "/auth/registrationtoken?FBToken=" + fb.get("token").getAsString()
                + "&Lat=0&Lng=0&ClientType=1", null).getAsJsonObject("Data");
        String token = reg.get("Token").getAsString();
        App.AppSettings.BearerToken = token;
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("dralaDor", "com.dralador.mobile.android");
        manager.addAccountExplicitly(account, null, null);
        manager.setAuthToken(account, "Bearer Token", token);
        com.dralador.mobile.android.profile.Models.UserProfile profile = new GsonBuilder().setDateFormat(Api.DateFormat).create().fromJson(reg.get("Profile"),
                com.dralador.mobile.android.profile.Models.UserProfile.class);
        new AppPreferences(RuntimeEnvironment.getApplication()).saveUserProfile(profile);
        SearchUtil.SetupDefaultSearchParams(RuntimeEnvironment.getApplication(), profile);
        return com.dralador.mobile.android.auth.Util.GetUserId(RuntimeEnvironment.getApplication());
    }

    /** A plain HTTP call to the stub server, with the current bearer token. */
    protected JsonObject Call(String Method, String Path, String Body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(BaseUrl + Path).openConnection();
        conn.setRequestMethod(Method);
        if (App.AppSettings.BearerToken != null) {
            conn.setRequestProperty("Authorization", "Bearer " + App.AppSettings.BearerToken);
        }
        if (Body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.getOutputStream().write(Body.getBytes("UTF-8"));
        }
        try (InputStreamReader reader = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
            return new Gson().fromJson(reader, JsonObject.class);
        }
    }
}
