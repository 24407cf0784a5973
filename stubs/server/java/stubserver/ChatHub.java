// Part of the stub server that stands in for the app's backend, which can't be had here: the chat hub.
package stubserver;

import com.dralador.mobile.android.chat.Models.ChatMessageContentDTO;
import com.dralador.mobile.android.chat.Models.ChatMessageType;
import com.dralador.mobile.android.chat.Models.ChatsDTO;
import com.dralador.mobile.android.chat.Models.MsgDeliveryStatus;
import com.dralador.mobile.android.sqldb.ChatContacts;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The chat hub RealtimeHelper talks to through the SignalR stand-in (frames as described in the
 * stand-in's HubConnection). It stores messages, delivers them live to the receiver's open
 * connections, and tracks per user which messages and contacts his device already holds, so a
 * sync sends only the rest. Blocked pairs get no delivery (what is sent while blocked never
 * reaches the receiver). All state is in memory.
 * Store is never called while this hub's lock is held.
 */
public class ChatHub extends WebSocketServer
{
    private static final String HubName = "ChatHub";
    private static final int ChatsBatchSize = 100;

    private final Store mStore;
    private final Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    private final Object mLock = new Object();
    // Every message in arrival order, and by id.
    private final List<ChatsDTO> mMessages = new ArrayList<>();
    private final Map<UUID, ChatsDTO> mMessagesById = new HashMap<>();
    // Messages sent while the pair was blocked: never delivered to the receiver.
    private final Set<UUID> mWithheld = new HashSet<>();
    // Per user: ids of messages already on his device, and contacts already on his device.
    private final Map<Long, Set<UUID>> mSyncedMessages = new HashMap<>();
    private final Map<Long, Set<Long>> mSyncedContacts = new HashMap<>();
    // Per user: contact he started a chat with -> epoch ms of his first message to him.
    private final Map<Long, Map<Long, Long>> mChatStarts = new HashMap<>();
    // Per user: his open connections.
    private final Map<Long, Set<WebSocket>> mConnections = new HashMap<>();
    private volatile boolean mStopping = false;

    public ChatHub(InetSocketAddress addr, Store store)
    {
        super(addr);
        mStore = store;
        // A server started again on the same port binds while the old connections linger.
        setReuseAddr(true);
    }

    /**
     * Takes no new connection while stopping: one taken then could be left open with no handshake,
     * and its client would wait for ever. Left unaccepted, it is refused when the port closes.
     */
    @Override
    protected boolean onConnect(SelectionKey key)
    {
        return !mStopping;
    }

    @Override
    public void stop(int timeout) throws InterruptedException
    {
        mStopping = true;
        try
        {
            super.stop(timeout);
        }
        catch (ClosedSelectorException e)
        {
            // The selector ended while the connections were still being told: the rest go below.
        }
        // The selector may stop before it has sent a connection its close: such a connection is
        // dropped here, so its client does not wait on it for ever.
        for (WebSocket conn : getConnections())
        {
            conn.closeConnection(CloseFrame.GOING_AWAY, "Server stopped");
        }
    }

    /**
     * Epoch ms at which userId sent the first message to each contact he started a chat with,
     * oldest first.
     */
    public List<Long> NewChatStartTimes(long userId)
    {
        synchronized (mLock)
        {
            List<Long> times = new ArrayList<>();
            Map<Long, Long> starts = mChatStarts.get(userId);
            if (starts != null)
            {
                times.addAll(starts.values());
            }
            Collections.sort(times);
            return times;
        }
    }

    /**
     * Drops the user's messages and sync state (account deleted).
     */
    public void ForgetUser(long userId)
    {
        synchronized (mLock)
        {
            List<ChatsDTO> kept = new ArrayList<>();
            for (ChatsDTO message : mMessages)
            {
                if (message.Sender == userId || message.Receiver == userId)
                {
                    mMessagesById.remove(message.Id);
                    mWithheld.remove(message.Id);
                }
                else
                {
                    kept.add(message);
                }
            }
            mMessages.clear();
            mMessages.addAll(kept);
            mSyncedMessages.remove(userId);
            mSyncedContacts.remove(userId);
            mChatStarts.remove(userId);
        }
    }

    @Override
    public void onStart()
    {
    }

    /**
     * The caller is the user of the "access_token" query parameter; an invalid token closes
     * the connection with 4001.
     */
    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake)
    {
        Long userId = mStore.UserIdForToken(QueryParameter(handshake.getResourceDescriptor(), "access_token"));
        if (userId == null)
        {
            conn.close(4001, "Invalid access token");
            return;
        }
        conn.setAttachment(userId);
        synchronized (mLock)
        {
            Set<WebSocket> connections = mConnections.get(userId);
            if (connections == null)
            {
                connections = new HashSet<>();
                mConnections.put(userId, connections);
            }
            connections.add(conn);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote)
    {
        Long userId = conn.getAttachment();
        if (userId == null)
        {
            return;
        }
        synchronized (mLock)
        {
            Set<WebSocket> connections = mConnections.get(userId);
            if (connections != null)
            {
                connections.remove(conn);
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex)
    {
        System.err.println("ChatHub: " + ex);
    }

    /**
     * One invoke: the events it raises go to the caller first, then the reply.
     */
    @Override
    public void onMessage(WebSocket conn, String text)
    {
        Long userId = conn.getAttachment();
        if (userId == null)
        {
            return;
        }
        JsonObject invoke = mGson.fromJson(text, JsonObject.class);
        String id = invoke.get("I").getAsString();
        String method = invoke.get("M").getAsString();
        JsonArray args = invoke.has("A") ? invoke.getAsJsonArray("A") : new JsonArray();
        String error = null;
        try
        {
            switch (method)
            {
                case "GetContacts":
                    GetContacts(conn, userId, Arg(args, 0, Boolean.class));
                    break;
                case "UpdatSynchedChatContacts":
                    UpdatSynchedChatContacts(conn, userId, Arg(args, 0, Long[].class));
                    break;
                case "ResetSynchedChats":
                    ResetSynchedChats(conn, userId);
                    break;
                case "SendPendingChats":
                    ReceiveChats(userId, Arg(args, 0, ChatsDTO[].class));
                    SendEvent(conn, "SendPendingChatsComplete", "OK");
                    break;
                case "SendChats":
                    ReceiveChats(userId, Arg(args, 0, ChatsDTO[].class));
                    break;
                case "GetChats":
                    GetChats(conn, userId, Arg(args, 0, String[].class));
                    break;
                default:
                    error = "Unknown hub method " + method;
            }
        }
        catch (RuntimeException e)
        {
            error = e.toString();
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("I", id);
        if (error != null)
        {
            reply.addProperty("E", error);
        }
        Send(conn, mGson.toJson(reply));
    }

    /**
     * Contacts of the user newest first: every user he exchanged messages with, unless blocked.
     * Without getAll only those his device does not hold yet.
     */
    private void GetContacts(WebSocket conn, long userId, Boolean getAll)
    {
        Map<Long, ChatContacts> contacts = new LinkedHashMap<>();
        Set<Long> synced;
        synchronized (mLock)
        {
            synced = new HashSet<>(SyncedContacts(userId));
            Set<UUID> syncedMessages = SyncedMessages(userId);
            for (ChatsDTO message : mMessages)
            {
                if ((message.Sender != userId && message.Receiver != userId)
                        || (message.Receiver == userId && mWithheld.contains(message.Id)))
                {
                    continue;
                }
                long other = message.Sender == userId ? message.Receiver : message.Sender;
                ChatContacts contact = contacts.get(other);
                if (contact == null)
                {
                    contact = new ChatContacts(other, 0, null, null, null);
                    contacts.put(other, contact);
                }
                if (contact.getLastReceivedOn() == null || !message.CreatedOn.before(contact.getLastReceivedOn()))
                {
                    contact.setLastReceivedOn(message.CreatedOn);
                    contact.setLastMessage(TextOf(message));
                }
                if (message.Receiver == userId && !syncedMessages.contains(message.Id))
                {
                    contact.setUnreadCount(contact.getUnreadCount() + 1);
                }
            }
        }
        List<ChatContacts> result = new ArrayList<>();
        for (ChatContacts contact : contacts.values())
        {
            long other = contact.getUserId();
            if ((getAll == null || !getAll) && synced.contains(other))
            {
                continue;
            }
            if (mStore.IsBlocked(userId, other) || !mStore.Exists(other))
            {
                continue;
            }
            contact.setName(mStore.DisplayName(other));
            result.add(contact);
        }
        Collections.sort(result, new Comparator<ChatContacts>()
        {
            @Override
            public int compare(ChatContacts a, ChatContacts b)
            {
                return b.getLastReceivedOn().compareTo(a.getLastReceivedOn());
            }
        });
        SendEvent(conn, "ChatContactsResponse", result.toArray(new ChatContacts[0]));
    }

    private void UpdatSynchedChatContacts(WebSocket conn, long userId, Long[] userIds)
    {
        synchronized (mLock)
        {
            if (userIds != null)
            {
                for (Long id : userIds)
                {
                    SyncedContacts(userId).add(id);
                }
            }
        }
        SendEvent(conn, "ContactsSyncComplete", "OK");
    }

    /**
     * The device holds nothing: every message and contact is sent again at the next sync.
     */
    private void ResetSynchedChats(WebSocket conn, long userId)
    {
        synchronized (mLock)
        {
            mSyncedMessages.remove(userId);
            mSyncedContacts.remove(userId);
        }
        SendEvent(conn, "ResetSynchedChatsComplete", "OK");
    }

    /**
     * Stores the sender's messages (DeliveredToServer; one already stored is skipped) and
     * delivers them live to the receiver's open connections.
     */
    private void ReceiveChats(long senderId, ChatsDTO[] chats)
    {
        if (chats == null)
        {
            return;
        }
        List<ChatsDTO> received = new ArrayList<>();
        synchronized (mLock)
        {
            for (ChatsDTO chat : chats)
            {
                if (chat == null || chat.Id == null || chat.Sender != senderId || mMessagesById.containsKey(chat.Id))
                {
                    continue;
                }
                if (chat.CreatedOn == null)
                {
                    chat.CreatedOn = new Date();
                }
                if (!HaveChatted(chat.Sender, chat.Receiver))
                {
                    Map<Long, Long> starts = mChatStarts.get(chat.Sender);
                    if (starts == null)
                    {
                        starts = new HashMap<>();
                        mChatStarts.put(chat.Sender, starts);
                    }
                    starts.put(chat.Receiver, System.currentTimeMillis());
                }
                chat.MsgDeliveryStatus = MsgDeliveryStatus.DeliveredToServer;
                chat.MsgDeliveryStatusAck = null;
                mMessages.add(chat);
                mMessagesById.put(chat.Id, chat);
                // The sender's device holds it already.
                SyncedMessages(senderId).add(chat.Id);
                received.add(chat);
            }
        }
        Map<Long, List<ChatsDTO>> byReceiver = new LinkedHashMap<>();
        for (ChatsDTO chat : received)
        {
            if (mStore.IsBlocked(chat.Sender, chat.Receiver))
            {
                synchronized (mLock)
                {
                    mWithheld.add(chat.Id);
                }
                continue;
            }
            List<ChatsDTO> list = byReceiver.get(chat.Receiver);
            if (list == null)
            {
                list = new ArrayList<>();
                byReceiver.put(chat.Receiver, list);
            }
            list.add(chat);
        }
        for (Map.Entry<Long, List<ChatsDTO>> entry : byReceiver.entrySet())
        {
            List<WebSocket> connections;
            String frame;
            synchronized (mLock)
            {
                Set<WebSocket> open = mConnections.get(entry.getKey());
                if (open == null || open.isEmpty())
                {
                    continue;
                }
                connections = new ArrayList<>(open);
                frame = EventFrame("GetChatsResponse", Copies(entry.getValue()));
            }
            for (WebSocket connection : connections)
            {
                Send(connection, frame);
            }
        }
    }

    /**
     * The ids passed back are now on the device (DeliveredToDevice when it is the receiver's).
     * Then the next batch not on the device yet, or ChatMessagesSyncComplete when none is left.
     */
    private void GetChats(WebSocket conn, long userId, String[] syncedIds)
    {
        List<ChatsDTO> candidates = new ArrayList<>();
        synchronized (mLock)
        {
            Set<UUID> synced = SyncedMessages(userId);
            if (syncedIds != null)
            {
                for (String id : syncedIds)
                {
                    ChatsDTO message = mMessagesById.get(UUID.fromString(id));
                    if (message == null || (message.Sender != userId && message.Receiver != userId))
                    {
                        continue;
                    }
                    synced.add(message.Id);
                    if (message.Receiver == userId)
                    {
                        message.MsgDeliveryStatus = MsgDeliveryStatus.DeliveredToDevice;
                    }
                }
            }
            for (ChatsDTO message : mMessages)
            {
                if ((message.Sender == userId || (message.Receiver == userId && !mWithheld.contains(message.Id)))
                        && !synced.contains(message.Id))
                {
                    candidates.add(message);
                }
            }
        }
        List<ChatsDTO> batch = new ArrayList<>();
        for (ChatsDTO message : candidates)
        {
            if (batch.size() == ChatsBatchSize)
            {
                break;
            }
            if (!mStore.IsBlocked(message.Sender, message.Receiver))
            {
                batch.add(message);
            }
        }
        if (batch.isEmpty())
        {
            SendEvent(conn, "ChatMessagesSyncComplete", "OK");
            return;
        }
        String frame;
        synchronized (mLock)
        {
            frame = EventFrame("GetChatsResponse", Copies(batch));
        }
        Send(conn, frame);
    }

    // Called with mLock held.
    private Set<UUID> SyncedMessages(long userId)
    {
        return mSyncedMessages.computeIfAbsent(userId, id -> new HashSet<>());
    }

    // Called with mLock held.
    private Set<Long> SyncedContacts(long userId)
    {
        return mSyncedContacts.computeIfAbsent(userId, id -> new HashSet<>());
    }

    // Called with mLock held.
    private boolean HaveChatted(long a, long b)
    {
        for (ChatsDTO message : mMessages)
        {
            if ((message.Sender == a && message.Receiver == b) || (message.Sender == b && message.Receiver == a))
            {
                return true;
            }
        }
        return false;
    }

    // Called with mLock held: the stored messages' status may change.
    private ChatsDTO[] Copies(List<ChatsDTO> messages)
    {
        ChatsDTO[] copies = new ChatsDTO[messages.size()];
        for (int i = 0; i < copies.length; i++)
        {
            ChatsDTO message = messages.get(i);
            ChatsDTO copy = new ChatsDTO();
            copy.Id = message.Id;
            copy.Sender = message.Sender;
            copy.Receiver = message.Receiver;
            copy.CreatedOn = message.CreatedOn;
            copy.MsgDeliveryStatus = message.MsgDeliveryStatus;
            copy.MsgDeliveryStatusAck = message.MsgDeliveryStatusAck;
            copy.Messages = message.Messages;
            copies[i] = copy;
        }
        return copies;
    }

    private static String TextOf(ChatsDTO message)
    {
        if (message.Messages != null && message.Messages.size() > 0)
        {
            ChatMessageContentDTO first = message.Messages.get(0);
            if (first.MessageType == ChatMessageType.TextPlain)
            {
                return first.Contents;
            }
        }
        return null;
    }

    private <T> T Arg(JsonArray args, int index, Class<T> type)
    {
        if (args.size() <= index)
        {
            return null;
        }
        return mGson.fromJson(args.get(index), type);
    }

    private String EventFrame(String event, Object arg)
    {
        JsonObject frame = new JsonObject();
        frame.addProperty("H", HubName);
        frame.addProperty("M", event);
        JsonArray args = new JsonArray();
        args.add(mGson.toJsonTree(arg));
        frame.add("A", args);
        return mGson.toJson(frame);
    }

    private void SendEvent(WebSocket conn, String event, Object arg)
    {
        Send(conn, EventFrame(event, arg));
    }

    private void Send(WebSocket conn, String frame)
    {
        try
        {
            conn.send(frame);
        }
        catch (WebsocketNotConnectedException e)
        {
            // Closed meanwhile: what it missed goes at its next sync.
            return;
        }
        Flush((WebSocketImpl) conn);
    }

    /**
     * The selector, as it ends a write, may set the connection back to reading only just after a
     * send from this thread asked it to write, and the frame then waits for the next send. So the
     * write is asked for again until the connection's queue is empty.
     */
    private void Flush(WebSocketImpl conn)
    {
        for (int i = 0; i < 100 && !conn.outQueue.isEmpty() && conn.isOpen(); i++)
        {
            try
            {
                Thread.sleep(1);
                onWriteDemand(conn);
            }
            catch (InterruptedException | ClosedSelectorException e)
            {
                return;
            }
        }
    }

    private static String QueryParameter(String resource, String name)
    {
        int query = resource == null ? -1 : resource.indexOf('?');
        if (query < 0)
        {
            return null;
        }
        for (String pair : resource.substring(query + 1).split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name))
            {
                try
                {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    return null;
                }
            }
        }
        return null;
    }
}
