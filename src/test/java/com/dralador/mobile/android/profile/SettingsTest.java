/*
 * Drives the settings and invite screens end to end under Robolectric while signed in to the
 * server reached through BaseUrl and Server. Each test signs in and opens a screen through the
 * navigation drawer. It then works views, menu items or dialogs, and checks the effect in
 * AppPreferences, the account manager, the local database, the server's HTTP status or the started
 * intents. WaitFor polls for results that arrive asynchronously, such as server replies, fragment
 * swaps and notifications. SendFromAnna plays a second user: it logs in through the stub login
 * endpoint and pushes a chat over the hub's websocket, so the realtime service has something to
 * sync.
 */
package com.dralador.mobile.android.profile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dralador.mobile.android.AppTestBase;
import com.dralador.mobile.android.MainActivity;
import com.dralador.mobile.android.R;
import com.dralador.mobile.android.chat.Models.ChatMessageContentDTO;
import com.dralador.mobile.android.chat.Models.ChatMessageType;
import com.dralador.mobile.android.chat.Models.ChatsDTO;
import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.AppPreferences;
import com.dralador.mobile.android.common.Models;
import com.dralador.mobile.android.guide.AppIntroActivity;
import com.dralador.mobile.android.realtime.WakefulRealtimeService;
import com.dralador.mobile.android.sqldb.ChatContacts;
import com.dralador.mobile.android.sqldb.ChatMessages;
import com.dralador.mobile.android.sqldb.DaoSession;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    @Test
    public void TogglesShowFlipAndStoreTheSettingsAndTheNextNotificationFollowsThem() throws Exception {
        // SignIn returns the local user's id, which later serves as the receiver of the incoming
        // message.
        long me = SignIn("fb1");
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // Only sound is turned off in the stored settings, so the starting checks of sound off and
        // vibrate on show that the screen reads saved values and not only its defaults.
        Models.Settings stored = new Models.Settings();
        stored.PlaySoundOnNewMessage = false;
        prefs.saveSettings(stored);

        MainActivity main = OpenFromDrawer(4, SettingsFragment.class);
        CheckedTextView sound = (CheckedTextView) main.findViewById(R.id.chkNewMsgPlaySound);
        CheckedTextView vibrate = (CheckedTextView) main.findViewById(R.id.chkNewMsgVibrate);
        assertFalse(sound.isChecked());
        assertTrue(vibrate.isChecked());

        // Each click must flip the check and also persist it at once, because prefs is read right
        // after with no back press or explicit save.
        sound.performClick();
        vibrate.performClick();
        assertTrue(sound.isChecked());
        assertFalse(vibrate.isChecked());
        assertTrue(prefs.getSettings().PlaySoundOnNewMessage);
        assertFalse(prefs.getSettings().VibrateOnNewMessage);

        // Anna writes; the chat sync brings the message and notifies with sound, without vibration
        SendFromAnna(me, "Hi Tom");
        // The realtime service is created and given one command by hand (no flags, start id 1), so
        // its sync fetches the message just sent.
        Robolectric.buildService(WakefulRealtimeService.class, new Intent()).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                main.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification is posted after an asynchronous sync, so this polls for the chat
        // notification id and does not read it straight away.
        WaitFor(() -> notifications.getNotification(App.AppSettings.ChatNotificationId) != null);
        Notification notification = notifications.getNotification(App.AppSettings.ChatNotificationId);
        // A set sound with a null vibrate pattern matches the toggled settings: sound on,
        // vibration off.
        assertNotNull(notification.sound);
        assertNull(notification.vibrate);
    }

    @Test
    public void LogoutAsksRemovesTheAccountClosesTheAppAndTheNextStartShowsTheIntro() throws Exception {
        SignIn("fb1");
        MainActivity main = OpenFromDrawer(4, SettingsFragment.class);

        // Logout first opens a confirmation dialog, and the account count of 1 checked before the
        // click shows nothing is removed until the positive button is pressed.
        main.findViewById(R.id.btnLogout).performClick();
        MaterialDialog ask = LatestDialog(main.getString(R.string.dlg_logout));
        assertEquals(1, Accounts().length);
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        // Account removal and finishing happen after the confirmation asynchronously, hence the
        // wait before counting accounts again.
        WaitFor(main::isFinishing);
        assertEquals(0, Accounts().length);

        // A fresh activity with no account starts the intro for a result during setup, and
        // getNextStartedActivityForResult returns that pending start.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(AppIntroActivity.class.getName(),
                shadowOf(next).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void DeleteAccountAsksTheServerForgetsTheUserLocalDataIsWipedAndTheAppLogsOut() throws Exception {
        long me = SignIn("fb1");
        DaoSession session = App.getDbHelper().getSession(false);
        // One contact row and one message row are seeded, so the wipe can be seen as both counts
        // falling to zero.
        session.getChatContactsDao().insert(new ChatContacts(2L, 1, new Date(), "Anna", "Hi Tom"));
        session.getChatMessagesDao().insert(new ChatMessages(null, UUID.randomUUID().toString(), 2L, me,
                (byte) 0, null, "Hi Tom", new Date()));
        MainActivity main = OpenFromDrawer(4, SettingsFragment.class);

        // Delete account is a menu item of the activity, so it is clicked through the shadow's
        // menu rather than a view.
        shadowOf(main).clickMenuItem(R.id.deleteAccount);
        MaterialDialog ask = LatestDialog(main.getString(R.string.dlg_delete_account));
        // A 200 with the current token before confirming shows that the later 401 comes from the
        // deletion.
        assertEquals(200, Status("/profiles/me"));
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        // The second dialog appears only after the server answers, so this waits for a
        // MaterialDialog other than the confirmation.
        WaitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog() != ask);
        MaterialDialog deleted = LatestDialog(main.getString(R.string.dlg_account_deleted));
        // clearing all of the app's data ends the process, so it waits for the logout
        ShadowActivityManager system = shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE));
        assertFalse(system.isApplicationUserDataCleared());

        // Server rejection, an empty AppPreferences file and empty chat tables must all hold while
        // the "deleted" dialog is still open, before the user confirms it.
        assertEquals(401, Status("/profiles/me"));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE)
                .getAll().isEmpty());
        session = App.getDbHelper().getSession(false);
        assertEquals(0, session.getChatContactsDao().count());
        assertEquals(0, session.getChatMessagesDao().count());

        // Only confirming the second dialog logs out: the activity finishes, the account goes, and
        // only then is user data cleared.
        deleted.getActionButton(DialogAction.POSITIVE).performClick();
        WaitFor(main::isFinishing);
        assertEquals(0, Accounts().length);
        assertTrue(system.isApplicationUserDataCleared());
    }

    @Test
    public void InviteFetchesTheLinkOnceCachesItAndSharesItsText() throws Exception {
        long me = SignIn("fb1");
        MainActivity main = OpenFromDrawer(5, AppInvitesFragment.class);

        // The first click has no cached link, so the share starts only once the link is fetched.
        // peek leaves the intent queued for the get below.
        main.findViewById(R.id.btnSendInvites).performClick();
        WaitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The fetched link is cached in AppInvitesSettings and ends with a referrer whose
        // URL-encoded value carries the user id, e.g. for id 1
        // "referrer=utm_source%3Dappinvite%26utm_medium%3Dreferral%26utm_content%3D1".
        String link = new AppPreferences(main).getAppInvitesSettings().AppInviteUrl;
        assertTrue(link.endsWith("referrer=" + URLEncoder.encode(
                "utm_source=appinvite&utm_medium=referral&utm_content=" + me, "UTF-8")));
        // The shared text is the invite_message format string with the link substituted.
        assertEquals(String.format(main.getString(R.string.invite_message), link),
                SharedText(shadowOf(main).getNextStartedActivity()));

        // the cached link is shared at once: no reply is awaited (none could have been run yet)
        main.findViewById(R.id.btnSendInvites).performClick();
        // The first intent was already consumed by getNextStartedActivity, so the one read here
        // can only come from the second click.
        assertEquals(String.format(main.getString(R.string.invite_message), link),
                SharedText(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void NothingStoredMeansDefaultTogglesAndAnEmptyCachedLinkIsFetchedAgain() throws Exception {
        SignIn("fb1");
        MainActivity main = OpenFromDrawer(4, SettingsFragment.class);
        // With nothing stored, both toggles start checked.
        assertTrue(((CheckedTextView) main.findViewById(R.id.chkNewMsgPlaySound)).isChecked());
        assertTrue(((CheckedTextView) main.findViewById(R.id.chkNewMsgVibrate)).isChecked());

        // A cached link that is an empty string must count as missing and trigger a new fetch.
        Models.AppInvitesSettings empty = new Models.AppInvitesSettings();
        empty.AppInviteUrl = "";
        new AppPreferences(main).saveAppInvitesSettings(empty);
        // The drawer is clicked on the same activity, because OpenFromDrawer would build a new one
        // and lose the state set here.
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(5, null, drawer), 5, 5);
        WaitFor(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof AppInvitesFragment);
        main.findViewById(R.id.btnSendInvites).performClick();
        // Nothing starts synchronously, which shows the empty link was not shared and a fetch is
        // pending.
        assertNull(shadowOf(main).peekNextStartedActivity());
        WaitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(SharedText(shadowOf(main).getNextStartedActivity()).contains("referrer="));
    }

    /** Starts the app signed in and opens a drawer item as the user does. */
    private MainActivity OpenFromDrawer(int Item, Class<?> Screen) {
        // Each call builds and sets up a new activity, so callers must sign in first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // performItemClick needs a row view, so one is made from the adapter for that position;
        // the position doubles as the id.
        drawer.performItemClick(drawer.getAdapter().getView(Item, null, drawer), Item, Item);
        // The fragment swap is asynchronous; polling ends once the content frame holds an instance
        // of Screen.
        WaitFor(() -> Screen.isInstance(main.getFragmentManager().findFragmentById(R.id.content_frame)));
        return main;
    }

    /**
     * Fails if the latest dialog is not a showing MaterialDialog whose content text equals
     * Content, and returns it so a test can press its buttons.
     */
    private static MaterialDialog LatestDialog(String Content) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Content, dialog.getContentView().getText().toString());
        return dialog;
    }

    /**
     * Counts the app's accounts by type; 1 means signed in, 0 means logged out.
     */
    private static Account[] Accounts() {
        return AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.dralador.mobile.android");
    }

    /**
     * Unwraps a share chooser: asserts ACTION_CHOOSER wrapping an ACTION_SEND in EXTRA_INTENT and
     * returns that inner intent's EXTRA_TEXT.
     */
    private static String SharedText(Intent Chooser) {
        assertEquals(Intent.ACTION_CHOOSER, Chooser.getAction());
        Intent share = Chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** HTTP status of a GET with the current token. */
    private int Status(String Path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(BaseUrl + Path).openConnection();
        conn.setRequestProperty("Authorization", "Bearer " + App.AppSettings.BearerToken);
        // getResponseCode sends the request (GET by default) and returns the status, e.g. 401 once
        // the server no longer knows the user.
        return conn.getResponseCode();
    }

    /** Anna (user 2, fb2) sends a text message through the hub, as her device would. */
    private void SendFromAnna(long To, String Text) throws Exception {
        // The stub login gives a token for user fb2, which is exchanged for a registration token
        // at a fixed location of 0,0.
        JsonObject fb = Call("POST", "/graph/stub/login?user=fb2&permissions=public_profile", null);
        String token = Call("GET", "/auth/registrationtoken?FBToken=" + fb.get("token").getAsString()
                + "&Lat=0&Lng=0&ClientType=1", null).getAsJsonObject("Data").get("Token").getAsString();
        ChatsDTO chat = new ChatsDTO();
        chat.Id = UUID.randomUUID();
        // The sender is fixed at 2, the id the method's description gives for fb2.
        chat.Sender = 2;
        chat.Receiver = To;
        ChatMessageContentDTO content = new ChatMessageContentDTO();
        content.MessageType = ChatMessageType.TextPlain;
        content.Contents = Text;
        chat.Messages = new ArrayList<>();
        chat.Messages.add(content);
        // The frame invokes SendChats on ChatHub with invocation id "1" and one argument, an array
        // holding the single chat; onMessage matches the reply by that id.
        String frame = "{\"I\":\"1\",\"H\":\"ChatHub\",\"M\":\"SendChats\",\"A\":["
                + new Gson().toJson(new ChatsDTO[] {chat}) + "]}";
        CountDownLatch replied = new CountDownLatch(1);
        // The registration token goes in the access_token query parameter, and the frame is sent
        // as soon as the socket opens.
        WebSocketClient anna = new WebSocketClient(new URI("ws://127.0.0.1:" + Server.getHubPort() + "/?access_token=" + token)) {
            @Override public void onOpen(ServerHandshake handshake) { send(frame); }
            // Any message carrying invocation id 1 counts as the reply; other pushes from the hub
            // are ignored.
            @Override public void onMessage(String message) { if (message.contains("\"I\":\"1\"")) replied.countDown(); }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        anna.connect();
        // The test fails if no reply comes within 10 seconds. Waiting ensures the server has
        // accepted the chat before the realtime service syncs.
        assertTrue(replied.await(10, TimeUnit.SECONDS));
        anna.close();
    }
}
