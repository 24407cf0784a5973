/*
 * Tests MainActivity's match browser against a stub server under Robolectric. Each test signs in a
 * seeded user through AppTestBase and runs Start, which returns once the first card's view exists.
 * The test then drives paging, the drawer, location fixes, blocking and chat requests. Server
 * state is arranged or checked outside the UI: Call and Near query the search endpoint directly,
 * and StartChats spends chat requests over the chat hub's WebSocket before the screen loads.
 * Pager, Shown and Text look their views up again on every call, because the drawer and back stack
 * replace the fragment that owns them.
 */
package com.dralador.mobile.android.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dralador.mobile.android.AppTestBase;
import com.dralador.mobile.android.MainActivity;
import com.dralador.mobile.android.R;
import com.dralador.mobile.android.chat.ChatMessagesFragment;
import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.AppPreferences;
import com.dralador.mobile.android.common.jazzypager.JazzyViewPager;
import com.dralador.mobile.android.search.SearchFragment;
import com.dralador.mobile.android.sqldb.ChatContacts;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.time.LocalDate;
import java.time.Period;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.Tokens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing matches, a match's profile, starting a chat within the request quota. */
public class BrowseTest extends AppTestBase {

    // fb1 (Tom) with the default preferences matches the 13 straight women of the seed, 5 a page.
    private static final int Matches = 13;
    /**
     * The age is computed from the birth date each run so the expected text stays right.
     * Period.between counts only whole years, so on the day before the birthday the age is one
     * less than on the birthday itself.
     */
    private static final String AnnaAge = String.valueOf(Period.between(LocalDate.of(1992, 8, 3), LocalDate.now()).getYears());

    @Test
    public void BrowsingShowsMatchesPagesOnSwipeCountsUnreadAndPostsLocationOnce() throws Exception {
        // The returned user id is what Near looks for in search results and what StartChats sends
        // as the sender.
        long me = SignIn("fb1");
        // The contact row is written to the local database before the activity starts, so the
        // unread badge has stored data to show when the browser first loads.
        App.getDbHelper().getSession(false).getChatContactsDao().insert(new ChatContacts(5L, 2, new Date(), "Beth", "Hi"));
        MainActivity activity = Start();

        TextView name = (TextView) Pager(activity).findViewFromObject(0).findViewById(R.id.NameNAge);
        assertEquals("Anna, " + AnnaAge, name.getText().toString());
        assertEquals("London, United Kingdom", ((TextView) Pager(activity).findViewFromObject(0).findViewById(R.id.Location)).getText().toString());
        TextView unread = (TextView) activity.findViewById(R.id.tvUnreadChatMsgCount);
        assertEquals("2", unread.getText().toString());

        // Settle lets pending work finish so the count below reflects only what the first load
        // fetched, which must be fewer than all matches.
        Settle();
        int loaded = Pager(activity).getAdapter().getCount();
        assertTrue(loaded < Matches);
        // My profile opens while the next page loads; back on the browser, paging goes on
        Pager(activity).setCurrentItem(loaded - 1, false);
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Drawer position 1 opens my profile and position 0 returns to the browser. Running the
        // pending transactions in between commits the switch, so the browser is really replaced
        // and created again.
        drawer.performItemClick(null, 1, 1);
        activity.getFragmentManager().executePendingTransactions();
        drawer.performItemClick(null, 0, 0);
        // The browser's pager is a new view after returning, so it is looked up on every poll
        // instead of being kept from before.
        WaitFor(() -> Pager(activity) != null && Pager(activity).getAdapter() != null && Pager(activity).getAdapter().getCount() > 0);
        // Each pass jumps to the last card to load one more page. The cap of five passes makes a
        // stalled load fail at the assertion below instead of looping forever; with 13 matches and
        // 5 a page, two more loads reach 13.
        for (int i = 0; i < 5 && Pager(activity).getAdapter().getCount() < Matches; i++) {
            Pager(activity).setCurrentItem(Pager(activity).getAdapter().getCount() - 1, false);
            Settle();
        }
        assertEquals(Matches, Pager(activity).getAdapter().getCount());

        // The first fix is posted; one that moves only the longitude is not.
        Fix(activity, 40.7128, -74.006);
        // The fix reaches the server only after the app posts it, so the search is polled until
        // the user is found near the point.
        WaitFor(() -> Near(me, 40.7128, -74.006));
        // Same latitude, different longitude. After settling, the user is still found near the
        // first point, which shows this fix was not posted.
        Fix(activity, 40.7128, 2.3522);
        Settle();
        assertTrue(Near(me, 40.7128, -74.006));
    }

    @Test
    public void ChangedPreferencesSearchAgainAndNoMatchesLeadToTheSearchScreen() throws Exception {
        SignIn("fb1");
        MainActivity activity = Start();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Drawer position 2 opens the search screen.
        drawer.performItemClick(null, 2, 2);
        WaitFor(() -> Shown(activity) instanceof SearchFragment);

        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        Models.SearchPreferences search = prefs.getSearchPreferences();
        // An age range of 90 to 99 leaves the seeded users with no match, as the zero count below
        // confirms.
        search.MinAge = 90;
        search.MaxAge = 99;
        prefs.saveSearchPreferences(search);
        // The activity's change hook is called directly, as the search screen would, and popping
        // back to the browser makes it search again with the new preferences.
        activity.OnSearchPreferencesChanged();
        activity.getFragmentManager().popBackStack();
        WaitFor(() -> Shown(activity) instanceof ProfileBrowserFragment);

        // An empty result shows a dialog whose positive button leads back to the search screen.
        AlertDialog dialog = WaitForAlert(activity.getString(R.string.dlgNoMatches));
        assertEquals(0, Pager(activity).getAdapter().getCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        WaitFor(() -> Shown(activity) instanceof SearchFragment);
    }

    @Test
    public void CardOpensTheProfileAndBlockedUserLeavesTheSearch() throws Exception {
        SignIn("fb1");
        MainActivity activity = Start();
        Pager(activity).findViewFromObject(0).performClick();
        WaitFor(() -> Shown(activity) instanceof UserProfileFragment);
        assertEquals("Anna, " + AnnaAge, Text(activity, R.id.UserName));
        assertEquals("London, United Kingdom", Text(activity, R.id.UserLocation));
        assertEquals("Doctor", Text(activity, R.id.Profession));
        assertEquals("168 cm", Text(activity, R.id.Height));

        // clickMenuItem runs the activity's options-menu handling for the block item.
        shadowOf(activity).clickMenuItem(R.id.blockuser);
        // The confirmation is a MaterialDialog, so it is taken as the latest dialog and cast to
        // that type.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // The toast appears once the block has gone through, so the server is queried only after
        // it.
        WaitFor(() -> activity.getString(R.string.toast_user_blocked).equals(ShadowToast.getTextOfLatestToast()));

        // The server is asked directly with the same preferences the app uses. No hit may carry
        // user id 2, the id this test requires to be gone from the search.
        String body = new Gson().toJson(new AppPreferences(RuntimeEnvironment.getApplication()).getSearchPreferences());
        for (JsonElement hit : Call("POST", "/profiles/search", body).getAsJsonArray("Data")) {
            assertTrue(hit.getAsJsonObject().get("UserId").getAsLong() != 2);
        }
    }

    @Test
    public void ChatOpensWhileRequestsRemainThenTheCompleteProfileDialogShowsTheWait() throws Exception {
        long me = SignIn("fb1");
        // Two chats are sent before the app starts, so two requests of the quota are already used
        // when the browser loads.
        StartChats(me, 5, 6);
        MainActivity activity = Start();
        // Waiting for the bar's maximum of 3 makes sure the quota has arrived from the server
        // before the chat button is tapped.
        WaitFor(() -> ((ProgressBar) activity.findViewById(R.id.PendingReqProgress)).getMax() == 3);
        activity.findViewById(R.id.btnChat).performClick();
        WaitFor(() -> Shown(activity) instanceof ChatMessagesFragment);
        assertEquals(2L, Shown(activity).getArguments().getLong("ContactId"));

        // A third chat is sent after the screen has loaded, so the browser sees it only when it
        // reloads after back is pressed; the wait below is for the bar to read 0 at that point.
        StartChats(me, 7);
        activity.getFragmentManager().popBackStack();
        WaitFor(() -> Shown(activity) instanceof ProfileBrowserFragment
                && ((ProgressBar) activity.findViewById(R.id.PendingReqProgress)).getProgress() == 0);
        activity.findViewById(R.id.btnChat).performClick();
        AlertDialog dialog = WaitForAlert("You have reached your limit");
        // The wait is a countdown of hours, minutes and seconds. The hours may read 23 or 24, so
        // the check does not depend on how the remaining time rounds.
        assertTrue(shadowOf(dialog).getMessage().toString().matches(".* in 2[34] hrs \\d+ mins \\d+ secs\\."));
        // For fb1 the positive button leads to editing the profile; the next test shows fb2 gets
        // the invite button instead.
        assertEquals(activity.getString(R.string.title_edit_profile), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        WaitFor(() -> Shown(activity) instanceof EditProfileFragment);
    }

    @Test
    public void CompleteProfileAtTheQuotaGetsTheInviteFriendsDialogFromTheProfileScreen() throws Exception {
        long me = SignIn("fb2");
        // All three chats are sent before start, so the limit is already reached when the
        // profile's chat button is tapped.
        StartChats(me, 5, 6, 7);
        MainActivity activity = Start();
        WaitFor(() -> ((ProgressBar) activity.findViewById(R.id.PendingReqProgress)).getMax() == 3);
        Pager(activity).findViewFromObject(0).performClick();
        WaitFor(() -> Shown(activity) instanceof UserProfileFragment);
        activity.findViewById(R.id.btnChat).performClick();
        AlertDialog dialog = WaitForAlert("You have reached your limit");
        assertEquals(activity.getString(R.string.title_app_invites), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        WaitFor(() -> Shown(activity) instanceof AppInvitesFragment);
    }

    //region helpers
    private MainActivity Start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait also requires the first card's view, because the tests read views from card 0
        // as soon as Start returns.
        WaitFor(() -> Pager(activity) != null && Pager(activity).getAdapter() != null
                && Pager(activity).getAdapter().getCount() > 0 && Pager(activity).findViewFromObject(0) != null);
        return activity;
    }

    private static JazzyViewPager Pager(MainActivity activity) {
        return (JazzyViewPager) activity.findViewById(R.id.JazzyViewPager);
    }

    private static Fragment Shown(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String Text(MainActivity activity, int Id) {
        return ((TextView) activity.findViewById(Id)).getText().toString();
    }

    /**
     * Polls the latest dialog until it is a showing AlertDialog whose message contains the given
     * part. A null message is checked first because some dialogs have none. After the wait, the
     * latest dialog is returned.
     */
    private static AlertDialog WaitForAlert(String MessagePart) {
        WaitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && dialog.isShowing() && shadowOf((AlertDialog) dialog).getMessage() != null
                    && shadowOf((AlertDialog) dialog).getMessage().toString().contains(MessagePart);
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void Fix(MainActivity activity, double Lat, double Lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Lat);
        location.setLongitude(Lng);
        // The fix gets the current time, so it reads as a new fix rather than an old one.
        location.setTime(System.currentTimeMillis());
        // Robolectric's location manager shadow delivers the fix to whatever the activity
        // registered for location updates.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Whether another user's current-location search (50 km) finds the user near the point. */
    private boolean Near(long UserId, double Lat, double Lng) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(BaseUrl + "/profiles/search").openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Authorization", "Bearer " + Tokens.Issue(2, true));
            conn.setDoOutput(true);
            // The body is written by hand with only a current-location filter: the given point, a
            // distance of 50 and the filter switched on.
            conn.getOutputStream().write(("{\"CurrentLocation\":{\"Lat\":" + Lat + ",\"Lng\":" + Lng
                    + ",\"Distance\":50,\"IsActive\":true}}").getBytes("UTF-8"));
            try (InputStreamReader reader = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
                // Each hit in the response's Data array is checked; the first one with the user's
                // id ends the scan.
                for (JsonElement hit : new Gson().fromJson(reader, JsonObject.class).getAsJsonArray("Data")) {
                    if (hit.getAsJsonObject().get("UserId").getAsLong() == UserId) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            // Checked exceptions are wrapped so that Near can be called from inside the lambdas
            // given to WaitFor.
            throw new RuntimeException(e);
        }
    }

    /** Sends a first message from the signed-in user to each receiver through the chat hub. */
    private void StartChats(long Sender, long... Receivers) throws Exception {
        // The latch opens on the hub's reply to the one invocation sent, so the method returns
        // only after the server has taken the chats.
        CountDownLatch replied = new CountDownLatch(1);
        // The connection carries the app's current bearer token in the query string, so the hub
        // treats the chats as coming from the signed-in user.
        WebSocketClient client = new WebSocketClient(new URI("ws://127.0.0.1:" + Server.getHubPort()
                + "/?access_token=" + App.AppSettings.BearerToken)) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) {
                if (message.contains("\"I\":\"1\"")) {
                    replied.countDown();
                }
            }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception e) { }
        };
        // connectBlocking returns false if the connection fails, which fails the test here instead
        // of waiting on the latch.
        assertTrue(client.connectBlocking());
        StringBuilder chats = new StringBuilder();
        for (long receiver : Receivers) {
            // A comma goes before every entry except the first. Each chat gets a fresh random id
            // and a single "Hi" message; two receivers, for example, give two objects separated by
            // one comma.
            chats.append(chats.length() == 0 ? "" : ",").append("{\"Id\":\"").append(UUID.randomUUID())
                    .append("\",\"Sender\":").append(Sender).append(",\"Receiver\":").append(receiver)
                    .append(",\"Messages\":[{\"MessageType\":\"0\",\"Contents\":\"Hi\"}]}");
        }
        // All chats go in one SendChats call. The argument list holds a single array that wraps
        // the chat objects, hence the double brackets.
        client.send("{\"I\":\"1\",\"H\":\"ChatHub\",\"M\":\"SendChats\",\"A\":[[" + chats + "]]}");
        // Waits up to ten seconds for the reply, so the quota is spent before the caller starts
        // the activity.
        assertTrue(replied.await(10, TimeUnit.SECONDS));
        client.closeBlocking();
    }
    //endregion
}
