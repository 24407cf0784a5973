/*
 * Drives the chat feature end to end under Robolectric against a stub server. Other users connect
 * as SignalR hub clients through Peer and push messages with Send, while the app is signed in as
 * one user and started through Start, which runs the realtime sync service by hand. Tests open
 * screens through the navigation drawer, wait for list contents, then check adapter items, drawn
 * rows, notifications and the local chat store through ChatUtil. Each peer connection is kept in
 * Peers, so the After method can stop them together with the activity and the app's own hub
 * connection.
 */
package com.dralador.mobile.android.chat;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralador.mobile.android.AppTestBase;
import com.dralador.mobile.android.MainActivity;
import com.dralador.mobile.android.R;
import com.dralador.mobile.android.chat.Models.ChatMessageContentDTO;
import com.dralador.mobile.android.chat.Models.ChatMessageType;
import com.dralador.mobile.android.chat.Models.ChatsDTO;
import com.dralador.mobile.android.chat.Models.MsgDeliveryStatus;
import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.AppPreferences;
import com.dralador.mobile.android.common.BusProvider;
import com.dralador.mobile.android.common.GCMNetworkService;
import com.dralador.mobile.android.ottoevents.NewChatMessagesEvent;
import com.dralador.mobile.android.realtime.HubConnectionFactory;
import com.dralador.mobile.android.realtime.RealtimeHelper;
import com.dralador.mobile.android.realtime.WakefulRealtimeService;
import com.dralador.mobile.android.sqldb.ChatContacts;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app is one user; the other side is the hub client stand-in as another stub user. */
public class ChatTest extends AppTestBase {
    /**
     * User ids as the messages carry them in Sender and Receiver; the tests pair fb1 with 1, fb2
     * with 2 and fb4 with 4.
     */
    private static final long Tom = 1, Anna = 2, Carl = 4;

    /**
     * Filled by Peer, one entry per call, including repeated calls for the same user within one
     * test.
     */
    private final List<HubConnection> Peers = new ArrayList<>();
    /**
     * Set only by Start, so it stays null in tests that never start MainActivity.
     */
    private ActivityController<MainActivity> Controller;

    @After
    public void StopChat() throws Exception {
        if (Controller != null) {
            // Destroying the activity first stops its UI from handling anything the connections
            // below still deliver.
            Controller.destroy();
        }
        for (HubConnection peer : Peers) {
            peer.stop();
        }
        // Drops the app's shared connection held by the factory singleton, so the next test begins
        // with none; the test that asserts a null connection at start relies on this.
        HubConnectionFactory.getInstance().disconnect();
    }

    @Test
    public void ChatListShowsNewestFirstWithUnreadCountsClearedOnceRead() throws Exception {
        // Tom's two messages are 1 ms apart and Carl's is 1000 ms later, so Carl's is newest and
        // must head the list.
        long now = System.currentTimeMillis();
        Send(Peer("fb1", null), Msg(Tom, Anna, "Hi Anna", now), Msg(Tom, Anna, "Coffee?", now + 1));
        Send(Peer("fb4", null), Msg(Carl, Anna, "Hello from Dublin", now + 1000));
        // The app runs as Anna, the receiver of all three messages, and its sync stores them
        // before the list opens.
        SignIn("fb2");
        MainActivity main = Start(true);
        WaitFor(RealtimeHelper::IsSyncComplete);

        ListView list = OpenChatList(main);
        WaitFor(() -> list.getChildCount() == 2);
        // Unread counts follow the senders: one from Carl, two from Tom.
        assertRow(list, 0, "Carl", "Hello from Dublin", "1");
        assertRow(list, 1, "Tom", "Coffee?", "2");

        // Row 1 is Tom's, so this opens the conversation holding his two messages.
        list.getChildAt(1).performClick();
        WaitFor(() -> Content(main) instanceof ChatMessagesFragment);
        assertEquals(2, ((ListView) main.findViewById(R.id.list_view_messages)).getAdapter().getCount());

        // Back (Robolectric's onBackPressed only finishes)
        main.getFragmentManager().popBackStack();
        WaitFor(() -> Content(main) instanceof ChatContactsFragment);
        ListView back = (ListView) main.findViewById(R.id.lvChatContacts);
        WaitFor(() -> back.getChildCount() == 2);
        assertRow(back, 0, "Carl", "Hello from Dublin", "1");
        // Only Tom's count is hidden now; opening his conversation leaves Carl's count of 1
        // untouched.
        assertRow(back, 1, "Tom", "Coffee?", null);
    }

    @Test
    public void ConversationSendsReceivesAndLoadsOlderMessages() throws Exception {
        // A copy-on-write list, since the hub callback adds to it on the hub client's thread while
        // the test thread polls its size.
        List<ChatsDTO> annaGot = new CopyOnWriteArrayList<>();
        HubProxy anna = Peer("fb2", annaGot);
        // One message more than the first page of 100 asserted below, so exactly one older message
        // is left for the pull-down.
        ChatsDTO[] earlier = new ChatsDTO[101];
        // An hour back at 1 s steps, so these 101 are older than anything sent live later and
        // "Message 100" is the newest of them.
        long start = System.currentTimeMillis() - 3600000;
        for (int i = 0; i < earlier.length; i++) {
            earlier[i] = Msg(Anna, Tom, "Message " + i, start + i * 1000L);
        }
        Send(anna, earlier);
        MainActivity main = OpenConversation();
        ListView list = (ListView) main.findViewById(R.id.list_view_messages);

        // The newest page first; pulling down loads the older ones above it.
        assertEquals(100, list.getAdapter().getCount());
        // The first page holds Message 1 to Message 100, so its top row is Message 1.
        assertEquals("Message 1", Text(list, 0));
        // SwipeRefreshLayout only starts a refresh when its child cannot scroll further up, so the
        // list is moved to its top first.
        list.setSelection(0);
        Settle();
        PullDown((SwipeRefreshLayout) main.findViewById(R.id.activity_main_swipe_refresh_layout));
        WaitFor(() -> list.getAdapter().getCount() == 101);
        assertEquals("Message 0", Text(list, 0));

        EditText input = (EditText) main.findViewById(R.id.inputMsg);
        // Whitespace-only input must add nothing; the count stays at 101.
        input.setText("   ");
        main.findViewById(R.id.btnSend).performClick();
        assertEquals(101, list.getAdapter().getCount());

        input.setText("See you at 8");
        main.findViewById(R.id.btnSend).performClick();
        // The sent message is appended at once, at position 101, before the server answers.
        assertEquals("See you at 8", Text(list, 101));
        // The status text becomes the check icon once the server has taken the message.
        WaitFor(() -> main.getString(R.string.fa_check).equals(Status(list, 101)));
        WaitFor(() -> annaGot.size() == 1);
        assertEquals("See you at 8", annaGot.get(0).Messages.get(0).Contents);
        assertEquals(MsgDeliveryStatus.DeliveredToServer, ChatUtil.GetChatMessages(main, Anna, 1).get(0).MsgDeliveryStatus);

        // Anna's answer shows up live in the open conversation, with no notification.
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notifications so the emptiness check below only sees what the live
        // message could have posted.
        manager.cancelAll();
        Send(anna, Msg(Anna, Tom, "Perfect", System.currentTimeMillis()));
        // 103 = 101 loaded + the sent message + Anna's answer.
        WaitFor(() -> list.getAdapter().getCount() == 103);
        assertEquals("Perfect", Text(list, 102));
        // Lets pending work run so a late notification would be caught.
        Settle();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // A reused row shows no text for a message without any.
        ChatsDTO emptyIn = Msg(Anna, Tom, "", System.currentTimeMillis()), emptyOut = Msg(Tom, Anna, "", System.currentTimeMillis());
        // Without content entries these messages have no text at all.
        emptyIn.Messages.clear();
        emptyOut.Messages.clear();
        NewChatMessagesEvent noText = new NewChatMessagesEvent();
        noText.ChatMessages = new ArrayList<>(Arrays.asList(emptyIn, emptyOut));
        BusProvider.getInstance().post(noText);
        // Checked right after posting with no wait: the bus handler must run during post on this
        // thread; 105 = 103 + the two empty messages.
        assertEquals(105, list.getAdapter().getCount());
        // Row 103, incoming and empty, is drawn in the view made for row 102, Anna's incoming
        // "Perfect", so the left text must be cleared rather than kept.
        assertEquals("", ReusedRowText(list, 103, 102, R.id.txtMsgLeft));
        // Row 104, outgoing and empty, reuses the view of row 101, the outgoing "See you at 8",
        // checking the right-hand text the same way.
        assertEquals("", ReusedRowText(list, 104, 101, R.id.txtMsgRight));
    }

    @Test
    public void SyncStoresNotifiesAndSendsWhatWasWrittenWhileTheHubWasDown() throws Exception {
        List<ChatsDTO> tomGot = new CopyOnWriteArrayList<>();
        // Tom's message waits on the server before the app is even started.
        Send(Peer("fb1", tomGot), Msg(Tom, Anna, "Are you there?", System.currentTimeMillis()));
        SignIn("fb2");
        AppPreferences prefs = new AppPreferences(App.getInstance());
        com.dralador.mobile.android.common.Models.Settings settings = prefs.getSettings();
        // With vibration off the notification must carry no vibrate pattern, checked below.
        settings.VibrateOnNewMessage = false;
        prefs.saveSettings(settings);

        // No sync yet, so the chat list is already open and must refresh itself from the sync's
        // event.
        MainActivity main = Start(false);
        ListView list = OpenChatList(main);
        // Runs the service from the intent MainActivity asked to start, since Robolectric only
        // records it.
        Robolectric.buildService(WakefulRealtimeService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        WaitFor(RealtimeHelper::IsSyncComplete);

        // Stored, the open list refreshed by the sync's event, a notification as the settings say.
        WaitFor(() -> list.getChildCount() == 1);
        assertRow(list, 0, "Tom", "Are you there?", "1");
        assertEquals(1, ChatUtil.GetChatMessages(main, Tom, 10).size());
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Are you there?", shadowOf(shown).getContentText().toString());
        assertNotNull(shown.sound);
        // Sound stays on while vibration follows the saved setting.
        assertNull(shown.vibrate);

        // Idle: the service drops the hub (a hub reply still on its way restarts the idle time);
        // then the device goes offline.
        WaitFor(() -> {
            // Each pass moves the main looper clock 61 s forward; the loop repeats until the hub
            // reports Disconnected.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            return HubConnectionFactory.getInstance().getHubConnection().getState() == ConnectionState.Disconnected;
        });
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is what makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        list.getChildAt(0).performClick();
        WaitFor(() -> Content(main) instanceof ChatMessagesFragment);
        ListView messages = (ListView) main.findViewById(R.id.list_view_messages);
        ((EditText) main.findViewById(R.id.inputMsg)).setText("Yes, here");
        main.findViewById(R.id.btnSend).performClick();
        Settle();
        assertEquals("You're offline...", ShadowToast.getTextOfLatestToast());
        // Position 1 is the new message (position 0 is Tom's); the clock icon marks it as not yet
        // delivered.
        assertEquals(main.getString(R.string.fa_clock_o), Status(messages, 1));
        assertTrue(tomGot.isEmpty());

        // Online again: the next sync sends it.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // A fresh intent and start id 2 stand for the second run of the service.
        Robolectric.buildService(WakefulRealtimeService.class, new Intent(main, WakefulRealtimeService.class)).create().startCommand(0, 2);
        WaitFor(() -> tomGot.size() == 1);
        assertEquals("Yes, here", tomGot.get(0).Messages.get(0).Contents);
        // The same message row switches from the clock icon to the check icon after the sync sends
        // it.
        WaitFor(() -> main.getString(R.string.fa_check).equals(Status(messages, 1)));
        // The sync runs to its end here, so no reply of it is handled in the next test.
        WaitFor(RealtimeHelper::IsSyncComplete);
    }

    @Test
    public void AMessageSentBeforeAnyHubConnectionStartsOne() throws Exception {
        List<ChatsDTO> tomGot = new CopyOnWriteArrayList<>();
        // Only the collecting list is needed; the returned proxy is unused because Tom sends
        // nothing here.
        Peer("fb1", tomGot);
        SignIn("fb2");
        // With no connection there is no sync, so Tom's contact is added locally for the chat list
        // to show.
        ChatUtil.AddOrUpdateChatContacts(new ChatContacts[]{new ChatContacts(Tom, 0, null, "Tom", null)}, App.getInstance());
        // Offline at start: the service makes no connection.
        ConnectivityManager connectivity = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Start(true);
        // Offline at start, the app must hold no hub connection at all.
        assertNull(HubConnectionFactory.getInstance().getHubConnection());
        ListView list = OpenChatList(main);
        WaitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        WaitFor(() -> Content(main) instanceof ChatMessagesFragment);

        // The network returns before sending, so the send itself has to open the first connection.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ((EditText) main.findViewById(R.id.inputMsg)).setText("Hello Tom");
        main.findViewById(R.id.btnSend).performClick();
        WaitFor(() -> tomGot.size() == 1);
        assertEquals("Hello Tom", tomGot.get(0).Messages.get(0).Contents);
    }

    @Test
    public void AnOpenConversationOutlastsTheIdleTimeAndADroppedHubIsRetriedAfterTheSync() throws Exception {
        Send(Peer("fb2", null), Msg(Anna, Tom, "Hi Tom", System.currentTimeMillis()));
        MainActivity main = OpenConversation();
        ListView list = (ListView) main.findViewById(R.id.list_view_messages);

        // 61 s of idle time pass while the conversation stays open; the next message must still
        // arrive live.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // A new peer connection for Anna; Peer adds it to Peers for teardown.
        Send(Peer("fb2", null), Msg(Anna, Tom, "Still there?", System.currentTimeMillis()));
        WaitFor(() -> list.getAdapter().getCount() == 2);

        // The server goes away and comes back on the same ports.
        int http = Server.getHttpPort(), hub = Server.getHubPort();
        Server.Stop();
        WaitFor(() -> HubConnectionFactory.getInstance().getHubConnection().getState() == ConnectionState.Disconnected);
        // Gives the disconnect handling time to run before the server is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Server = StubServer.Start(http, hub, "stubs/data/users.json");
        // The retry the service scheduled starts GCMNetworkService, which starts the service again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent retry = shadowOf(main).getNextStartedService();
        assertNotNull(retry);
        // Runs the started GCMNetworkService by hand; it then asks for WakefulRealtimeService,
        // which is run in turn.
        Robolectric.buildService(GCMNetworkService.class, retry).create().startCommand(0, 1);
        WaitFor(() -> shadowOf(main).peekNextStartedService() != null);
        Robolectric.buildService(WakefulRealtimeService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        WaitFor(RealtimeHelper::IsSyncComplete);
        Send(Peer("fb2", null), Msg(Anna, Tom, "Back again", System.currentTimeMillis()));
        // A third message arriving live proves the retried connection works.
        WaitFor(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void StoreCountsOnlyNewIncomingMessagesAndKeepsCountsWhenContactsResync() throws Exception {
        SignIn("fb2");
        Context ctx = App.getInstance();
        ChatUtil.AddOrUpdateChatContacts(new ChatContacts[]{new ChatContacts(Tom, 5, null, "Tom", null)}, ctx);
        long now = System.currentTimeMillis();
        ChatsDTO[] batch = {Msg(Tom, Anna, "one", now), Msg(Tom, Anna, "two", now + 1), Msg(Anna, Tom, "mine", now + 2)};
        // All three are new, including the app user's own "mine".
        assertEquals(3, ChatUtil.AddOrUpdateChatMessages(batch, ctx).size());
        // The same batch again stores nothing new, so messages with known ids are not added twice.
        assertEquals(0, ChatUtil.AddOrUpdateChatMessages(batch, ctx).size());
        // From someone not yet a contact: stored, and counted once his contact arrives.
        ChatUtil.AddOrUpdateChatMessages(new ChatsDTO[]{Msg(Carl, Anna, "hey", now + 3)}, ctx);
        // 2 = Tom's two incoming messages; "mine" is outgoing and Carl's is not counted while he
        // has no contact row.
        assertEquals(2, ChatUtil.GetUnreadMessagesCount(ctx));
        // A resynced contact keeps its count and preview.
        ChatUtil.AddOrUpdateChatContacts(new ChatContacts[]{new ChatContacts(Carl, 0, null, "Carl", null),
                new ChatContacts(Tom, 0, null, "Tom", null)}, ctx);
        List<ChatContacts> contacts = ChatUtil.GetChatContacts(ctx);
        // Carl's "hey" is the newest, so his contact is first; Tom's preview is the newest message
        // of that pair, "mine".
        assertEquals("hey", contacts.get(0).getLastMessage());
        assertEquals("mine", contacts.get(1).getLastMessage());
        // 3 = Tom's 2 plus Carl's 1, now counted because his contact exists.
        assertEquals(3, ChatUtil.GetUnreadMessagesCount(ctx));
        // Only own messages the server has not taken are pending.
        assertEquals(0, ChatUtil.GetUndeliveredChatMessages(ctx).size());
        // The test expects AddSentMessage to store this as still pending, even though Msg sets
        // DeliveredToServer.
        ChatUtil.AddSentMessage(ctx, Msg(Anna, Carl, "pending", now + 4));
        assertEquals(1, ChatUtil.GetUndeliveredChatMessages(ctx).size());
        // Deleting Carl's history takes his messages, both ways, and his contact row.
        ChatUtil.DeleteChatHistory(ctx, Carl);
        assertEquals(0, ChatUtil.GetChatMessages(ctx, Carl, 10).size());
        // Only Tom's contact remains.
        assertEquals(1, ChatUtil.GetChatContacts(ctx).size());
    }

    /** Robolectric only records the sync service MainActivity starts. */
    private MainActivity Start(boolean Sync) {
        // setup() runs the activity through create, start and resume.
        Controller = Robolectric.buildActivity(MainActivity.class).setup();
        if (Sync) {
            // Flags 0 and start id 1 for the service's first run.
            Robolectric.buildService(WakefulRealtimeService.class, shadowOf(Controller.get()).getNextStartedService())
                    .create().startCommand(0, 1);
        }
        return Controller.get();
    }

    /** Tom, synced, in the conversation with his one contact. */
    private MainActivity OpenConversation() throws Exception {
        SignIn("fb1");
        MainActivity main = Start(true);
        WaitFor(RealtimeHelper::IsSyncComplete);
        ListView contacts = OpenChatList(main);
        WaitFor(() -> contacts.getChildCount() == 1);
        contacts.getChildAt(0).performClick();
        WaitFor(() -> Content(main) instanceof ChatMessagesFragment);
        return main;
    }

    private static ListView OpenChatList(MainActivity Main) {
        // Drawer position 3 is the chat contacts screen.
        shadowOf((ListView) Main.findViewById(R.id.left_drawer)).performItemClick(3);
        WaitFor(() -> Content(Main) instanceof ChatContactsFragment);
        return (ListView) Main.findViewById(R.id.lvChatContacts);
    }

    private static Fragment Content(MainActivity Main) {
        // The fragment currently in the main content container.
        return Main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void assertRow(ListView List, int Position, String Name, String Preview, String Unread) {
        View row = List.getChildAt(Position);
        assertEquals(Name, ((TextView) row.findViewById(R.id.chat_sender_name)).getText().toString());
        assertEquals(Preview, ((TextView) row.findViewById(R.id.contacts_list_msg_preview)).getText().toString());
        TextView count = (TextView) row.findViewById(R.id.chat_unread_msg_count);
        // A hidden unread count compares as null, so callers pass null to assert it is hidden.
        assertEquals(Unread, count.getVisibility() == View.VISIBLE ? count.getText().toString() : null);
    }

    private static String Text(ListView List, int Position) {
        // The first content entry's text of the adapter item, whether or not its row is on screen.
        return ((ChatsDTO) List.getAdapter().getItem(Position)).Messages.get(0).Contents;
    }

    private static String Status(ListView List, int Position) {
        // Draws a fresh row with no view to reuse, so the status reflects the adapter's current
        // data even for off-screen rows.
        View row = List.getAdapter().getView(Position, null, List);
        return ((TextView) row.findViewById(R.id.lblMsgDeliveryStatus)).getText().toString();
    }

    /** The text of the row for Position, drawn in the view that showed Reused. */
    private static String ReusedRowText(ListView List, int Position, int Reused, int Id) {
        // First binds a view to the Reused position, then rebinds that same view to Position.
        View row = List.getAdapter().getView(Reused, null, List);
        return ((TextView) List.getAdapter().getView(Position, row, List).findViewById(Id)).getText().toString();
    }

    /** A finger dragged down the conversation from its top. */
    private static void PullDown(SwipeRefreshLayout Swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Five y values rising from 10 to 800, sent 20 ms apart, form a drag long enough to
        // trigger a refresh.
        float[] ys = {10, 40, 200, 500, 800};
        for (int i = 0; i < ys.length; i++) {
            Swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        // Releasing at the last point ends the gesture; the layout must already be refreshing.
        Swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 800, 0));
        assertTrue(Swipe.isRefreshing());
        // Robolectric draws no frames, so the spinner's animation never ends to call the listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(Swipe)).onRefresh();
    }

    /** The other user: the hub client stand-in with his token, collecting what the hub delivers live. */
    private HubProxy Peer(String FbUser, List<ChatsDTO> Received) throws Exception {
        // Logs the stub user in on the stub graph endpoint to get a Facebook-style token.
        JsonObject fb = Call("POST", "/graph/stub/login?user=" + FbUser + "&permissions=public_profile,user_birthday", null);
        // Exchanges that token for the app server's token used to authorise the hub connection.
        String token = Call("GET", "/auth/registrationtoken?FBToken=" + fb.get("token").getAsString()
                + "&Lat=0&Lng=0&ClientType=1", null).getAsJsonObject("Data").get("Token").getAsString();
        // The token goes in the connection's query string as access_token.
        HubConnection connection = new HubConnection(App.AppSettings.SignalRUrl, "access_token=" + token, true, null);
        Peers.add(connection);
        HubProxy hub = connection.createHubProxy("ChatHub");
        if (Received != null) {
            // Registered before start so no delivered message is missed; without a list the peer
            // only sends.
            hub.on("GetChatsResponse", (ChatsDTO[] chats) -> Received.addAll(Arrays.asList(chats)), ChatsDTO[].class);
        }
        SignalRFuture<Void> started = connection.start();
        // Blocks until the connection start completes, so Send can invoke at once.
        WaitFor(started::isDone);
        return hub;
    }

    private static void Send(HubProxy Hub, ChatsDTO... Messages) {
        // The server method takes the whole batch as one list argument.
        SignalRFuture<Void> sent = Hub.invoke("SendChats", Arrays.asList(Messages));
        WaitFor(sent::isDone);
    }

    private static ChatsDTO Msg(long From, long To, String Text, long At) {
        ChatsDTO message = new ChatsDTO();
        message.Id = UUID.randomUUID();
        message.Sender = From;
        message.Receiver = To;
        message.CreatedOn = new Date(At);
        // Marked as taken by the server, like messages that came through it.
        message.MsgDeliveryStatus = MsgDeliveryStatus.DeliveredToServer;
        ChatMessageContentDTO content = new ChatMessageContentDTO();
        content.MessageType = ChatMessageType.TextPlain;
        content.Contents = Text;
        // A mutable list, so tests can clear it to build messages without content.
        message.Messages = new ArrayList<>(Collections.singletonList(content));
        return message;
    }
}
