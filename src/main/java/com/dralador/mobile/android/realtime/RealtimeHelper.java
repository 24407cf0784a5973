/*
 * Keeps one SignalR hub session for chat sync and runs a handshake with the server that is driven
 * by the server's replies. Init opens a connection through HubConnectionFactory when none is live,
 * and configConnectFuture registers the hub handlers once that connection completes. Those
 * handlers chain hub calls: reset or fetch contacts, store contacts, send undelivered messages,
 * fetch chats and report the stored message ids, until the server reports that sync is complete.
 * Outgoing messages arrive as Otto SendMessageEvents and are sent at once when connected;
 * otherwise they trigger Init. Static volatile flags publish sync completion and connection
 * errors, and every hub handler and invocation completion calls
 * WakefulRealtimeService.ResetStartTime.
 */
package com.dralador.mobile.android.realtime;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.dralador.mobile.android.MainActivity;
import com.dralador.mobile.android.R;
import com.dralador.mobile.android.chat.ChatUtil;
import com.dralador.mobile.android.chat.Models.ChatsDTO;
import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.AppPreferences;
import com.dralador.mobile.android.common.BusProvider;
import com.dralador.mobile.android.common.Models;
import com.dralador.mobile.android.common.Util;
import com.dralador.mobile.android.ottoevents.ChatMsgsDeliveredToServerEvent;
import com.dralador.mobile.android.ottoevents.NewChatMessagesEvent;
import com.dralador.mobile.android.ottoevents.RefreshChatContactsEvent;
import com.dralador.mobile.android.ottoevents.SendMessageEvent;
import com.dralador.mobile.android.sqldb.ChatContacts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;

import org.java_websocket.exceptions.WebsocketNotConnectedException;

public class RealtimeHelper {

    /**
     * Set on the first getInstance call and kept for the process. Later calls ignore the Context
     * they pass.
     */
    private static RealtimeHelper mInstance = null;
    /**
     * Copied from the factory when a connection completes. The methods here read the factory's
     * current values rather than this field or ChatHub.
     */
    private HubConnection HubConnection;
    private HubProxy ChatHub;
    /**
     * Read once, when the instance is constructed.
     */
    private String SignalRHost = App.AppSettings.SignalRUrl;

    /**
     * These flags are static so the static accessors can read them without an instance, and
     * volatile because the hub's threads write them. Init clears both when it starts a new
     * connection.
     */
    private static volatile boolean mIsSyncComplete = false;
    private static volatile boolean mIsConnectionError = false;

    private HubConnectionFactory hubConnectionFactory;
    /**
     * Future of the most recent connect started by Init.
     */
    private SignalRFuture<Void> Connection;

    /**
     * Used for toasts, preferences, notifications and every ChatUtil storage call.
     */
    private Context AppContext;

    private Boolean IsBusRegistered = false;

    /**
     * Set when a received message comes from a sender missing from the stored contacts. It is
     * cleared only by the ContactsSyncComplete handler, so it stays set across later chat batches
     * until contacts are fully fetched.
     */
    private Boolean UnexpectedMessageContact = false;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the instance, so a toast
     * requested by Init from any thread is shown on that thread. msg.obj must be non-null because
     * toString is called on it.
     */
    private final Handler toastHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            Toast.makeText(AppContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
        }
    };




    /**
     * The Android platform component must be loaded before any hub connection is made. Registering
     * on the bus is what lets SendMessages receive events.
     */
    public RealtimeHelper(Context ApplicationContext)
    {
        Platform.loadPlatformComponent(new AndroidPlatformComponent());
        AppContext = ApplicationContext;
        BusProvider.getInstance().register(this);
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized RealtimeHelper getInstance(Context ApplicationContext) {
        if (mInstance == null)
        {
            mInstance = new RealtimeHelper(ApplicationContext);
        }

        return mInstance;
    }


    /**
     * The text shown is msg. Sound and vibration follow the saved settings, and tapping the
     * notification opens MainActivity with a NotificationType extra. The content intent is
     * attached only on Jelly Bean and later. Posting under the fixed ChatNotificationId replaces
     * any earlier chat notification instead of stacking a new one.
     */
    private void CreateChatNotification(String msg)
    {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AppContext)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle("New messages - chatapp.example")
                        .setContentText(msg)
                        .setAutoCancel(true);

        AppPreferences AppPrefs  = new AppPreferences(AppContext);
        Models.Settings Settings = AppPrefs.getSettings();
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (Settings.PlaySoundOnNewMessage) {
            mBuilder.setSound(alarmSound);
        }

        if (Settings.VibrateOnNewMessage) {
            // Android reads the pattern as alternating off and on durations in milliseconds,
            // starting with off. Here that is wait 1s, vibrate 1s, pause 1s, vibrate 1s, pause 1s.
            mBuilder.setVibrate(new long[] {1000,1000,1000,1000,1000});
        }

        Intent resultIntent = new Intent(AppContext, MainActivity.class);
        resultIntent.putExtra("NotificationType", Models.NotificationType.ChatMessage);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(AppContext);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras each time.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(resultPendingIntent);
        }

        NotificationManager mNotificationManager = (NotificationManager) AppContext.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(App.AppSettings.ChatNotificationId, mBuilder.build());
    }


    /**
     * Synchronized so two callers cannot both start a connection. When offline, it only shows a
     * toast, because both later branches require the app to be online. A new connection starts
     * only when there is no connection or its state is Disconnected. An already Connected session
     * instead restarts sync by requesting contacts. A connection in any other state, such as
     * Connecting, matches neither branch.
     */
    public synchronized void Init(String AccessToken)
    {
        HubConnectionFactory ConnectionFactory = HubConnectionFactory.getInstance();

        if(!Util.IsAppOnline(AppContext)) {
            Message m = new Message();
            m.obj = "You're offline...";
            this.toastHandler.sendMessage(m);
        }

        ChatUtil.DisconnectIfReconnecting();

        if (
                Util.IsAppOnline(AppContext) &&
                        (
                                ConnectionFactory == null ||
                                        ConnectionFactory.getHubConnection() == null ||
                                        ConnectionFactory.getHubConnection().getState() == ConnectionState.Disconnected
                        )
                )
        {
            // Both flags are cleared before connecting so that readers do not see results from the
            // previous session.
            mIsSyncComplete = false;
            mIsConnectionError = false;
            Connection = ConnectionFactory.connect(SignalRHost, AccessToken, null);
            // Attaching the callbacks right after connect means the hub handlers are registered as
            // soon as this connection completes.
            configConnectFuture(Connection);
            Message m = new Message();
            m.obj = "Connecting...";
        }

        if (
                Util.IsAppOnline(AppContext) &&
                        ConnectionFactory != null &&
                        ConnectionFactory.getHubConnection() != null &&
                        ConnectionFactory.getHubConnection().getState() == ConnectionState.Connected)
        {
            HubConnection conn = ConnectionFactory.getHubConnection();
            HubProxy chat = ConnectionFactory.getChatHub();
            GetChatContacts(chat, false);
        }
    }

    public static boolean IsConnectionError()
    {
        return mIsConnectionError;
    }


    /**
     * Returns true when there is no factory, no connection, or the state is Disconnected or
     * Reconnecting. Connecting and Connected both count as not disconnected.
     */
    public boolean IsDisconnected()
    {
        HubConnectionFactory ConnectionFactory = HubConnectionFactory.getInstance();
        return ConnectionFactory == null ||
                ConnectionFactory.getHubConnection() == null ||
                ConnectionFactory != null &&
                        ConnectionFactory.getHubConnection() != null &&
                        (ConnectionFactory.getHubConnection().getState() == ConnectionState.Disconnected ||
                         ConnectionFactory.getHubConnection().getState() == ConnectionState.Reconnecting
                        );
    }




    public static boolean IsSyncComplete()
    {
        return mIsSyncComplete;
    }

    /**
     * GetAll is passed straight to the server's GetContacts. This class passes true only after a
     * message arrives from an unknown sender. Only a WebsocketNotConnectedException thrown
     * synchronously by invoke is caught; failures reported later through the future are not
     * handled here.
     */
    private void GetChatContacts(HubProxy chat, Boolean GetAll)
    {
        try
        {
            chat.invoke("GetContacts", GetAll).done(new Action<Void>() {
                @Override
                public void run(Void aVoid) throws Exception {
                    WakefulRealtimeService.ResetStartTime();
                }
            });
        }
        catch (WebsocketNotConnectedException e)
        {
            mIsConnectionError = true;
        }
    }

    /**
     * Used when the local contact store is empty. The server's ResetSynchedChatsComplete reply
     * makes the registered handler fetch contacts next.
     */
    private void ResetSynchedChats(HubProxy chat)
    {
        try
        {
            chat.invoke("ResetSynchedChats").done(new Action<Void>() {
                @Override
                public void run(Void aVoid) throws Exception {
                    WakefulRealtimeService.ResetStartTime();
                }
            });
        }
        catch (WebsocketNotConnectedException e)
        {
            mIsConnectionError = true;
        }
    }


    /**
     * Continues the sync chain whether or not there is anything to send. With undelivered
     * messages, it sends them and waits for the server's SendPendingChatsComplete, whose handler
     * fetches chats. With a null or empty list, it fetches chats directly.
     */
    private void SendPendingChats(final HubProxy chat)
    {
        final ArrayList<ChatsDTO> PendingChatMessages = ChatUtil.GetUndeliveredChatMessages(AppContext);

        if (PendingChatMessages != null && PendingChatMessages.size() > 0)
        {
            try
            {
                chat.invoke("SendPendingChats", PendingChatMessages).done(new Action<Void>() {
                    @Override
                    public void run(Void aVoid) throws Exception {
                        // Ids come from the captured list, so only the messages actually sent are
                        // marked delivered, not any queued after the invocation.
                        ArrayList<UUID> MessageIds = new ArrayList<>();

                        for (ChatsDTO ChatMessage : PendingChatMessages) {
                            MessageIds.add(ChatMessage.Id);
                        }

                        ChatUtil.SetDeliveredToServer(AppContext, MessageIds);

                        ChatMsgsDeliveredToServerEvent mChatMsgsDeliveredToServerEvent = new ChatMsgsDeliveredToServerEvent();
                        mChatMsgsDeliveredToServerEvent.MessageIds = MessageIds;
                        BusProvider.getInstance().post(mChatMsgsDeliveredToServerEvent);

                        WakefulRealtimeService.ResetStartTime();
                    }
                });
            }
            catch (WebsocketNotConnectedException e)
            {
                mIsConnectionError = true;
            }
        }
        else
        {
            GetChats(chat, null);
        }
    }

    /**
     * Used for messages from SendMessageEvent. It acknowledges messages the same way as the
     * pending path but starts no chat fetch afterwards. Marking happens only in the done callback,
     * so a failed send leaves the messages unmarked.
     */
    private void SendChats(HubProxy chat, final ArrayList<ChatsDTO> ChatMessages)
    {
        try
        {
            chat.invoke("SendChats", ChatMessages).done(new Action<Void>() {
                @Override
                public void run(Void aVoid) throws Exception {
                    ArrayList<UUID> MessageIds = new ArrayList<>();

                    for (ChatsDTO ChatMessage : ChatMessages) {
                        MessageIds.add(ChatMessage.Id);
                    }

                    ChatUtil.SetDeliveredToServer(AppContext, MessageIds);

                    ChatMsgsDeliveredToServerEvent mChatMsgsDeliveredToServerEvent = new ChatMsgsDeliveredToServerEvent();
                    mChatMsgsDeliveredToServerEvent.MessageIds = MessageIds;
                    BusProvider.getInstance().post(mChatMsgsDeliveredToServerEvent);

                    WakefulRealtimeService.ResetStartTime();
                }
            });
        }
        catch (WebsocketNotConnectedException e)
        {
            mIsConnectionError = true;
        }
    }

    /**
     * Reports to the server the user ids that AddOrUpdateChatContacts just stored.
     */
    private void UpdatSynchedChatContacts(HubProxy chat, ArrayList<Long> UpdatedUserIds)
    {
        try
        {
            chat.invoke("UpdatSynchedChatContacts", UpdatedUserIds).done(new Action<Void>() {
                @Override
                public void run(Void aVoid) throws Exception {
                    WakefulRealtimeService.ResetStartTime();
                }
            });
        }
        catch (WebsocketNotConnectedException e)
        {
            mIsConnectionError = true;
        }
    }


    /**
     * A null list invokes GetChats with no arguments, as used to start a fetch. The
     * GetChatsResponse handler passes the ids of each batch it received, so each stored batch
     * triggers the next request.
     */
    private void GetChats(HubProxy chat, ArrayList<String> UpdatedMessageIds)
    {
        if (UpdatedMessageIds == null)
        {
            try
            {
                chat.invoke("GetChats").done(new Action<Void>() {
                    @Override
                    public void run(Void aVoid) throws Exception {
                        WakefulRealtimeService.ResetStartTime();
                    }
                });
            }
            catch (WebsocketNotConnectedException e)
            {
                mIsConnectionError = true;
            }
        }
        else
        {
            try
            {
                chat.invoke("GetChats", UpdatedMessageIds).done(new Action<Void>() {
                    @Override
                    public void run(Void aVoid) throws Exception {
                        WakefulRealtimeService.ResetStartTime();
                    }
                });
            }
            catch (WebsocketNotConnectedException e)
            {
                mIsConnectionError = true;
            }
        }
    }


    /**
     * Otto calls this on the thread that posted the event. Messages are sent only when a hub proxy
     * exists and the connection is Connected. Otherwise, if a bearer token is set, Init is called,
     * and the messages in this event are not sent by this call.
     */
    @Subscribe
    public void SendMessages(SendMessageEvent SendMessageEvent) {
        ChatUtil.DisconnectIfReconnecting();

        Message m = new Message();
        HubConnectionFactory hcf = HubConnectionFactory.getInstance();
        if (hcf != null)
        {
            HubConnection conn = hcf.getHubConnection();
            m.obj = "SendMessageEvent - conn state" + (conn == null ? null : conn.getState().name());
            HubProxy chat = hcf.getChatHub();

            if (chat != null && conn != null && conn.getState() == ConnectionState.Connected)
             {
                SendChats(chat, SendMessageEvent.ChatMessages);
            }else{
                if (App.AppSettings.BearerToken != null)
                {
                    Init(App.AppSettings.BearerToken);
                }
            }
        }else{
            m.obj = "SendMessageEvent - HubConnectionFactory is null";
        }
    }

    /**
     * Handlers are registered only after the connection completes and before the first sync call.
     * That way replies to ResetSynchedChats or GetChatContacts, made at the end of the done
     * callback, find their handlers.
     */
    private void configConnectFuture(SignalRFuture<Void> Connection)
    {
        final HubConnectionFactory hcf = HubConnectionFactory.getInstance();

        Connection.onError(new ErrorCallback() {
            @Override
            public void onError(final Throwable error) {
                HubConnection conn = hcf.getHubConnection();

                Message m = new Message();
                m.obj = "Error: " + error.getMessage();

                // Only this flag records the failure. The sync flag stays false from Init.
                mIsConnectionError = true;
            }
        });


        Connection.done(new Action<Void>() {
            @Override
            public void run(Void obj) throws Exception {

                WakefulRealtimeService.ResetStartTime();
                final HubProxy chat = hcf.getChatHub();

                HubConnection = hcf.getHubConnection();

                ChatHub = hcf.getChatHub();

                // Registers for ChatsDTOs messages
                chat.on("GetChatsResponse", new SubscriptionHandler1<ChatsDTO[]>() {
                    @Override
                    public void run(final ChatsDTO[] ChatMessages) {

                        WakefulRealtimeService.ResetStartTime();

                        if (ChatMessages.length >= 0)
                        {
                            // Collects the id of every message in the batch, including ones
                            // already stored, to report back through GetChats.
                            final ArrayList<String> UpdatedMessageIds = new ArrayList<String>();
                            for (ChatsDTO Message : ChatMessages) {
                                UpdatedMessageIds.add(Message.Id.toString());
                            }

                            // Returns the ids of newly inserted messages. A non-empty result is
                            // what triggers UI events and notifications below.
                            ArrayList<String> InsertedMessageIds =
                                    ChatUtil.AddOrUpdateChatMessages(ChatMessages, AppContext);

                            ArrayList<Long> ChatContactsIds = ChatUtil.GetChatContactsIds(AppContext);
                            try
                            {
                                // Stops at the first sender missing from the stored contact ids.
                                // The flag then forces a full contact fetch when the server
                                // signals ChatMessagesSyncComplete.
                                for (ChatsDTO ChatMessage : ChatMessages) {
                                    if (!ChatContactsIds.contains(ChatMessage.Sender)) {
                                        UnexpectedMessageContact = true;
                                        break;
                                    }
                                }

                                if (InsertedMessageIds.size() > 0) {
                                    BusProvider.getInstance().post(new RefreshChatContactsEvent());
                                    NewChatMessagesEvent mNewChatMessagesEvent = new NewChatMessagesEvent();
                                    // The event carries the whole batch, including messages that
                                    // were only updated.
                                    mNewChatMessagesEvent.ChatMessages = new ArrayList<>(Arrays.asList(ChatMessages));
                                    BusProvider.getInstance().post(mNewChatMessagesEvent);

                                    GetChats(chat, UpdatedMessageIds);
                                    Boolean ShowNotification = false;
                                    Boolean NotificationRequired = false;

                                    // ShowNotification is set when no chat is open or a sender
                                    // differs from the open chat's user. The loop stops once both
                                    // flags are set.
                                    for (ChatsDTO ChatMessage : ChatMessages) {
                                        // NotificationRequired becomes true when any message is
                                        // from someone other than the signed-in user. Example: own
                                        // id 3, active chat user 7, senders [3, 7]. The message
                                        // from 3 sets ShowNotification because 3 differs from 7.
                                        // The message from 7 sets NotificationRequired and then
                                        // breaks, so a notification is posted.
                                        if (ChatMessage.Sender != com.dralador.mobile.android.auth.Util.GetUserId(AppContext))
                                        {
                                            NotificationRequired = true;
                                        }

                                        if (App.AppSettings.ActiveChatUser == null) {
                                            ShowNotification = true;
                                            if (NotificationRequired) break;
                                        }else{
                                            if (App.AppSettings.ActiveChatUser != null && ChatMessage.Sender != App.AppSettings.ActiveChatUser ) {
                                                ShowNotification = true;
                                                if (NotificationRequired) break;
                                            }
                                        }
                                    }

                                    if (NotificationRequired)
                                    {
                                        // The notification text is the first Messages entry of the
                                        // last ChatsDTO in the batch. When every foreign sender is
                                        // the open chat's user, only the default sound plays.
                                        ChatsDTO mChatsDTO = ChatMessages[ChatMessages.length-1];
                                        if (ShowNotification) {
                                            CreateChatNotification(mChatsDTO.Messages.get(0).Contents);
                                        } else {
                                            Util.PlayDefaultNotificationSound(AppContext);
                                        }
                                    }
                                } else {
                                    // Nothing new was inserted, but the ids are still reported so
                                    // that the server can continue the chain.
                                    GetChats(chat, UpdatedMessageIds);
                                }
                            }
                            catch (Exception ex)
                            {
                                String msg = ex.getMessage();
                                // The service drops the hub and retries the sync.
                                mIsConnectionError = true;
                            }
                        }
                    }
                }, ChatsDTO[].class); //Gets the data as ChatsDTO[]

                // Once pending messages are accepted, chat fetching starts again with no ids.
                chat.on("SendPendingChatsComplete", new SubscriptionHandler1<String>() {
                    @Override
                    public void run(String Result) {
                            WakefulRealtimeService.ResetStartTime();
                            GetChats(chat, null);
                    }
                }, String.class);


                // Triggers when sync is complete
                chat.on("ChatMessagesSyncComplete", new SubscriptionHandler1<String>() {
                    @Override
                    public void run(String Result) {
                        WakefulRealtimeService.ResetStartTime(); //refreshes idle timeout

                        // An unknown sender means sync is not finished. All contacts are fetched,
                        // and ContactsSyncComplete clears the flag and runs SendPendingChats. That
                        // leads back to chat fetching and eventually here again with the flag
                        // false, which marks sync complete.
                        if (UnexpectedMessageContact) {
                             GetChatContacts(chat, true);
                        } else {
                            mIsSyncComplete = true;
                        }
                    }
                }, String.class);


                // Register for Contacts
                chat.on("ChatContactsResponse", new SubscriptionHandler1<ChatContacts[]>() {
                    @Override
                    public void run(final ChatContacts[] ChatContacts) {
                        WakefulRealtimeService.ResetStartTime();

                        // Stores the received contacts and reports the updated ids. It then
                        // refreshes the contact UI and pushes pending messages, which moves the
                        // chain on to chat fetching.
                        ArrayList<Long> UpdatedUserIds =
                                ChatUtil.AddOrUpdateChatContacts(ChatContacts, AppContext);

                        UpdatSynchedChatContacts(chat, UpdatedUserIds);

                        ArrayList<ChatContacts> NewChatContacts =
                                new ArrayList<ChatContacts>(
                                        ChatUtil.GetChatContacts(AppContext));

                        BusProvider.getInstance().post(new RefreshChatContactsEvent());

                        SendPendingChats(chat);
                    }
                }, ChatContacts[].class); //Gets the data as ChatContacts[]



                // Contacts Sync Complete
                chat.on("ContactsSyncComplete", new SubscriptionHandler1<String>() {
                    @Override
                    public void run(String Result) {
                            WakefulRealtimeService.ResetStartTime();
                            // Clearing the flag here lets the next ChatMessagesSyncComplete mark
                            // sync complete instead of fetching contacts again.
                            UnexpectedMessageContact = false;
                            SendPendingChats(chat);
                    }
                }, String.class);


                chat.on("ResetSynchedChatsComplete", new SubscriptionHandler1<String>() {
                    @Override
                    public void run(String msg) {
                        WakefulRealtimeService.ResetStartTime();
                        // A reset is followed by a normal contact fetch, joining the same chain as
                        // a session that already had contacts.
                        GetChatContacts(chat, false);
                    }
                }, String.class);

                // Starts the sync. With no local contacts, it resets the server's synced state
                // first, and the ResetSynchedChatsComplete handler then fetches contacts.
                // Otherwise it fetches contacts directly.
                if (ChatUtil.GetChatContactsCount(AppContext) == 0) {
                    ResetSynchedChats(chat);
                } else {
                    GetChatContacts(chat, false);
                }
            }
        });
    }
}
