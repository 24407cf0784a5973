/*
 * Exercises sign-in and start-up under Robolectric: the Facebook login from the intro's last guide
 * page, once with a declined permission and once with an unverified phone number, the main
 * activity's start with drawer navigation, its end after a cancelled login and its routing of a
 * chat notification intent, and the token claim and user id helpers. LoginManager is pointed at
 * stub users through its StubUser field, and results are checked in the device account store, the
 * saved preferences and tokens fetched back from the stub server. Jwt builds tokens with a fixed
 * header and a literal signature part, so only the payload varies.
 */
package com.dralador.mobile.android.guide;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralador.mobile.android.AppTestBase;
import com.dralador.mobile.android.MainActivity;
import com.dralador.mobile.android.R;
import com.dralador.mobile.android.auth.EnterPhoneNumberActivity;
import com.dralador.mobile.android.auth.Util;
import com.dralador.mobile.android.chat.ChatContactsFragment;
import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.AppPreferences;
import com.dralador.mobile.android.common.Models.NotificationType;
import com.dralador.mobile.android.profile.AppInvitesFragment;
import com.dralador.mobile.android.profile.Models;
import com.dralador.mobile.android.profile.MyProfileFragment;
import com.dralador.mobile.android.profile.ProfileBrowserFragment;
import com.dralador.mobile.android.profile.SettingsFragment;
import com.dralador.mobile.android.realtime.WakefulRealtimeService;
import com.dralador.mobile.android.search.SearchFragment;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginFlowsTest extends AppTestBase {

    /**
     * The scope a verified user's token carries in its scope claim.
     */
    private static final String Verified = "http://www.dralador.com/scopes/verified";

    @Test
    public void DeclinedPermissionShowsDialogThatAsksOnlyForIt() {
        LoginManager.StubUser = "fb4";   // declines user_photos
        ActivityController<AppIntroActivity> intro = Robolectric.buildActivity(AppIntroActivity.class).setup();
        ((ViewPager) intro.get().findViewById(R.id.guidePages)).setCurrentItem(3);
        intro.get().findViewById(R.id.btnFbLogin).performClick();
        WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(intro.get().getString(R.string.InsufficientFBPermissions), shadowOf(dialog).getMessage().toString());
        assertFalse(intro.get().isFinishing());
        // The declined login created no device account.
        assertEquals(0, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.dralador.mobile.android").length);

        // the login the button starts answers this callback: what it asked is what came back granted or denied
        final Set<String> asked = new HashSet<>();
        // Registered after the dialog appears, so it only sees the login the dialog's button
        // starts.
        LoginManager.getInstance().registerCallback(CallbackManager.Factory.create(), new FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult result) {
                asked.addAll(result.getRecentlyGrantedPermissions());
                asked.addAll(result.getRecentlyDeniedPermissions());
            }
            public void onCancel() { }
            public void onError(FacebookException e) { }
        });
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WaitFor(() -> !asked.isEmpty());
        // The second login asked for the declined permission alone.
        assertEquals(Collections.singleton("user_photos"), asked);
        intro.destroy();
    }

    @Test
    public void UnverifiedUserVerifiesPhoneAndCompletesLogin() throws Exception {
        LoginManager.StubUser = "fb3";   // no verified phone
        ActivityController<AppIntroActivity> intro = Robolectric.buildActivity(AppIntroActivity.class).setup();
        ((ViewPager) intro.get().findViewById(R.id.guidePages)).setCurrentItem(3);
        intro.get().findViewById(R.id.btnFbLogin).performClick();
        // The phone entry screen is started for a result, so the test waits for that request.
        WaitFor(() -> shadowOf(intro.get()).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(intro.get()).getNextStartedActivityForResult();
        assertEquals(EnterPhoneNumberActivity.class.getName(), started.intent.getComponent().getClassName());
        // Request code 2 identifies the phone step when the result comes back.
        assertEquals(2, started.requestCode);

        ActivityController<EnterPhoneNumberActivity> phone = Robolectric.buildActivity(EnterPhoneNumberActivity.class, started.intent).setup();
        EditText number = (EditText) phone.get().findViewById(R.id.txtPhoneNumber);
        // Clicking with an empty number must only set a field error and keep the screen open.
        phone.get().findViewById(R.id.btnVerifyPhone).performClick();
        Settle();
        assertEquals(phone.get().getString(R.string.error_phone_empty), number.getError().toString());
        assertFalse(phone.get().isFinishing());
        // nothing was sent: the server still holds the user unverified
        String again = Call("GET", "/auth/registrationtoken?FBToken=" + AccessToken.getCurrentAccessToken().getToken()
                + "&Lat=0&Lng=0&ClientType=1", null).getAsJsonObject("Data").get("Token").getAsString();
        assertFalse(Arrays.asList(Util.GetJwtClaims(again).scope).contains(Verified));

        number.setText("+44 7700 900123");
        phone.get().findViewById(R.id.btnVerifyPhone).performClick();
        // A valid number finishes the screen once verification completes.
        WaitFor(phone.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(phone.get()).getResultCode());
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account[] accounts = manager.getAccountsByType("com.dralador.mobile.android");
        assertEquals(1, accounts.length);
        String token = manager.peekAuthToken(accounts[0], "Bearer Token");
        // The token stored on the new account carries the verified scope.
        assertTrue(Arrays.asList(Util.GetJwtClaims(token).scope).contains(Verified));
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        assertEquals("Ben", prefs.getUserProfile().FirstName);
        // The saved search preferences are checked as the stub user's profile sets them after
        // login.
        assertEquals(Arrays.asList(Models.Gender.Female), prefs.getSearchPreferences().Gender);
        assertTrue(prefs.getSearchPreferences().SexualOrientation.contains(Models.SexualOrientation.Straight));

        // Passing the phone screen's result back makes the intro finish with RESULT_OK.
        shadowOf(intro.get()).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(phone.get()).getResultIntent());
        assertTrue(intro.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro.get()).getResultCode());
        phone.destroy();
        intro.destroy();
    }

    @Test
    public void StartShowsBrowserAndDrawerReachesEveryScreen() throws Exception {
        SignIn("fb1");
        App.AppSettings.BearerToken = null;   // the start reads it from the account
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setting a title checks that the toolbar serves as the action bar.
        main.getSupportActionBar().setTitle("Matches");
        assertEquals("Matches", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        // Me is 1 for fb1.
        assertEquals(1L, App.AppSettings.Me);
        // The first service started on launch is the realtime sync service.
        assertEquals(WakefulRealtimeService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        // The browser shows Anna first, once its name view exists.
        WaitFor(() -> Shown(main) instanceof ProfileBrowserFragment && main.findViewById(R.id.NameNAge) != null);
        assertTrue(((TextView) main.findViewById(R.id.NameNAge)).getText().toString().startsWith("Anna"));

        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        Class<?>[] screens = {ProfileBrowserFragment.class, MyProfileFragment.class, SearchFragment.class,
                ChatContactsFragment.class, SettingsFragment.class, AppInvitesFragment.class};
        // Visits every drawer position 0 to 5 once, starting away from the browser already shown,
        // so each click changes the screen; screens is indexed by position.
        for (int position : new int[]{1, 3, 4, 5, 0, 2}) {
            drawer.performItemClick(null, position, position);
            WaitFor(() -> screens[position].isInstance(Shown(main)));
        }

        // the search screen changes the preferences and tells the activity; back on the browser, page 1 is searched again
        AppPreferences prefs = new AppPreferences(main);
        Models.SearchPreferences search = prefs.getSearchPreferences();
        // Switching the searched gender should bring Ben up first when the browser searches again.
        search.Gender = Arrays.asList(Models.Gender.Male);
        prefs.saveSearchPreferences(search);
        main.OnSearchPreferencesChanged();
        // Back (Robolectric's Activity.onBackPressed only finishes; the framework's pops the back stack)
        main.getFragmentManager().popBackStack();
        WaitFor(() -> Shown(main) instanceof ProfileBrowserFragment && main.findViewById(R.id.NameNAge) != null
                && ((TextView) main.findViewById(R.id.NameNAge)).getText().toString().startsWith("Ben"));
    }

    @Test
    public void StartFollowsChatNotificationAndEndsWhenLoginIsCancelled() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no signed-in user the activity starts another activity for a result.
        ShadowActivity.IntentForResult intro = shadowOf(first).getNextStartedActivityForResult();
        // Cancelling that result makes MainActivity finish.
        shadowOf(first).receiveResult(intro.intent, Activity.RESULT_CANCELED, null);
        assertTrue(first.isFinishing());

        SignIn("fb1");
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("NotificationType", NotificationType.ChatMessage);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, notification).setup().get();
        WaitFor(() -> Shown(main) instanceof ChatContactsFragment);
    }

    @Test
    public void TokenClaimsAndUserIdEdgeCases() throws Exception {
        // A string without token parts gives null claims.
        assertNull(Util.GetJwtClaims("not-a-token"));
        // a single scope string still reads as one scope, so the verified check holds
        String single = Jwt("{\"sub\":\"7\",\"scope\":\"" + Verified + "\"}");
        assertArrayEquals(new String[]{Verified}, Util.GetJwtClaims(single).scope);
        // A payload without a scope gives an empty array, not null.
        assertEquals(0, Util.GetJwtClaims(Jwt("{\"sub\":\"7\"}")).scope.length);

        // no token set yet: the id comes from the device account's token
        long id = SignIn("fb2");
        App.AppSettings.BearerToken = null;
        assertEquals(Long.valueOf(id), Util.GetUserId(RuntimeEnvironment.getApplication()));
        App.AppSettings.BearerToken = Jwt("{\"sub\":\"abc\"}");
        // A non-numeric sub yields no user id.
        assertNull(Util.GetUserId(RuntimeEnvironment.getApplication()));
    }

    private static Fragment Shown(MainActivity Main) {
        // The fragment currently in the main content container.
        return Main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String Jwt(String Payload) {
        // URL-safe Base64 with no line breaks and no padding, the form token segments use.
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        // The header and payload are encoded; ".sig" is a literal third part, so nothing is
        // signed.
        return Base64.encodeToString("{\"alg\":\"HS256\"}".getBytes(), flags) + "."
                + Base64.encodeToString(Payload.getBytes(), flags) + ".sig";
    }
}
