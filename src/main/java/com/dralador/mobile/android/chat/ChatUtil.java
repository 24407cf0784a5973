/*
 * Keeps a local greenDAO store of chat messages and contacts in step with server data, and
 * converts between stored message rows and ChatsDTO objects whose content list is saved as JSON in
 * the message column. Incoming batches go through AddOrUpdateChatMessages, which inserts only
 * unseen ids and then folds their counts, preview text and times into contact rows. Outgoing
 * messages are stored as NotDeliveredToServer and later flipped by SetDeliveredToServer.
 * GetChatContacts reads contacts newest first and, as a side effect, rebuilds the static
 * ChatContactsIds list that GetChatContactsIds hands out. Also schedules a retry task for the
 * SignalR connection and drops a connection stuck reconnecting.
 */
package com.dralador.mobile.android.chat;

import android.content.Context;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dralador.mobile.android.auth.Util;
import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.GCMNetworkService;
import com.dralador.mobile.android.realtime.HubConnectionFactory;
import com.dralador.mobile.android.sqldb.ChatContacts;
import com.dralador.mobile.android.sqldb.ChatContactsDao;
import com.dralador.mobile.android.sqldb.ChatMessages;
import com.dralador.mobile.android.sqldb.ChatMessagesDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import microsoft.aspnet.signalr.client.ConnectionState;

/**
 * All members are static and share the database session from App.getDbHelper(); the only in-memory
 * state is ChatContactsIds.
 */
public class ChatUtil {


    /**
     * Cached id list: the signed-in user's id first, then each contact's user id in LastReceivedOn
     * descending order; cleared and refilled by every GetChatContacts call, and left empty when no
     * user id is available.
     */
    private static ArrayList<Long> ChatContactsIds = new ArrayList<Long>();
    /**
     * Counts contact rows with a database COUNT query, without loading entities; Ctx is not used.
     */
    public static long GetChatContactsCount(Context Ctx) {
        ChatContactsDao ChatContactsDao = App.getDbHelper().getSession(false)
                .getChatContactsDao();
        return ChatContactsDao.queryBuilder().buildCount().count();
    }

    /**
     * Returns the cached list itself, so it reflects the latest GetChatContacts call and later
     * calls change what callers already hold; it is empty until GetChatContacts has run.
     */
    public static ArrayList<Long> GetChatContactsIds(Context Ctx) {
        return ChatContactsIds;
    }

    /**
     * Removes every stored message where the user is sender or receiver, then the user's contact
     * row, and finally reloads contacts so the cached id list no longer holds the user.
     */
    public static void DeleteChatHistory(Context Ctx, Long UserId) {
        // Clear all messages exchanged with the user
        ChatMessagesDao mChatMessagesDao = App.getDbHelper().getSession(false)
                .getChatMessagesDao();
        QueryBuilder<ChatMessages> qbChatMessages = mChatMessagesDao.queryBuilder();
        qbChatMessages.where(qbChatMessages.or(ChatMessagesDao.Properties.Sender.eq(
                UserId.toString()), ChatMessagesDao.Properties.Receiver.eq(UserId.toString())));
        // executeDeleteWithoutDetachingEntities deletes in SQL only; entities already loaded in
        // the session stay cached.
        qbChatMessages.buildDelete().executeDeleteWithoutDetachingEntities();
        // Delete chat contact
        ChatContactsDao mChatContactsDao = App.getDbHelper().getSession(false)
                .getChatContactsDao();
        QueryBuilder<ChatContacts> qbChatContacts = mChatContactsDao.queryBuilder();
        qbChatContacts.where(ChatContactsDao.Properties.UserId.eq(UserId.toString()));
        qbChatContacts.buildDelete().executeDeleteWithoutDetachingEntities();

        GetChatContacts(Ctx);
    }
    /**
     * Counts every stored message whose sender is the given user, whatever its read state; used
     * only to seed the unread count of a contact seen for the first time.
     */
    private static long GetUnreadMessagesCount(Context Ctx, Long UserId) {
        ChatMessagesDao mChatMessagesDao = App.getDbHelper().getSession(false).getChatMessagesDao();
        return mChatMessagesDao.queryBuilder().where(ChatMessagesDao.Properties
                .Sender.eq(UserId)).buildCount().count();
    }

    /**
     * Sums the UnreadCount column over all contacts; the value is unboxed, so every contact row
     * needs one. Loading contacts here also refreshes ChatContactsIds.
     */
    public static int GetUnreadMessagesCount(Context Ctx){
        List<ChatContacts> contacts = GetChatContacts(Ctx);
        int TotalUnread = 0;
        for (ChatContacts ChatContact:contacts){
            TotalUnread += ChatContact.getUnreadCount().intValue();
        }
        return  TotalUnread;
    }

    /**
     * Fetches the newest message sent by the user (CreatedOn descending, one row) and converts it;
     * returns null if that user has sent nothing.
     */
    private static Models.ChatsDTO GetLatestUnreadMessage(Context Ctx, Long UserId) {
        ChatMessagesDao mChatMessagesDao = App.getDbHelper().getSession(false)
                .getChatMessagesDao();
        List<ChatMessages> Messages = mChatMessagesDao.queryBuilder().where(ChatMessagesDao
                .Properties.Sender.eq(UserId)).orderDesc(ChatMessagesDao.Properties.CreatedOn)
                .limit(1).offset(0).list();
        Models.ChatsDTO dto = null;
        if (Messages != null && Messages.size() > 0){
            dto = GetChatsDTO(Messages.get(0));
        }
        return dto;
    }

    /**
     * Zeroes the stored unread counter of one contact and does nothing if no row matches; unique()
     * expects at most one row per user id.
     */
    public static void ResetUnreadCount(Context Ctx, Long UserId) {
        ChatContactsDao mChatContactsDao = App.getDbHelper().getSession(false).getChatContactsDao();
        ChatContacts ChatContact =mChatContactsDao.queryBuilder().where(ChatContactsDao.Properties
                .UserId.eq(UserId.toString())).unique();
        if (ChatContact != null){
            ChatContact.setUnreadCount(0);
            mChatContactsDao.update(ChatContact);
        }
    }
    /**
     * Marks the listed messages as DeliveredToServer in one transaction; ids not in the store are
     * ignored, and an empty or unmatched list writes nothing.
     */
    public static void SetDeliveredToServer(Context Ctx, ArrayList<UUID> MessageIds)
    {
        ArrayList<String> SenderMessageIds = new ArrayList<String>();

        // Message ids are stored as strings, so the UUIDs are converted before the IN query.
        for (UUID MessageId : MessageIds) {
            SenderMessageIds.add(MessageId.toString());
        }
        ChatMessagesDao mChatMessagesDao = App.getDbHelper().getSession(false)
                .getChatMessagesDao();
        List<ChatMessages> ChatMessagesToUpdate = mChatMessagesDao.queryBuilder().where
                (ChatMessagesDao.Properties.Id.in(SenderMessageIds)).list();
        if (ChatMessagesToUpdate != null && ChatMessagesToUpdate.size() > 0){
            for (ChatMessages ChatMessage:ChatMessagesToUpdate){
                ChatMessage.setMsgDeliveryStatus(Models.MsgDeliveryStatus.DeliveredToServer.getValue());
            }
            mChatMessagesDao.updateInTx(ChatMessagesToUpdate);
        }
    }

    /**
     * Collects the signed-in user's own messages still marked NotDeliveredToServer, for resending.
     */
    public static ArrayList<Models.ChatsDTO> GetUndeliveredChatMessages(Context Ctx){
        ChatMessagesDao mChatMessagesDao = App.getDbHelper().getSession(false)
                .getChatMessagesDao();
        QueryBuilder<ChatMessages> qb = mChatMessagesDao.queryBuilder();
        qb.where(qb.and(ChatMessagesDao.Properties.Sender.eq(Util.GetUserId(Ctx)),
                ChatMessagesDao.Properties.MsgDeliveryStatus.eq(Models.MsgDeliveryStatus.NotDeliveredToServer.getValue())));

        // greenDAO returns a shared empty list (not an ArrayList) when nothing matches.
        ArrayList<ChatMessages> ChatMessagesToPush= new ArrayList<ChatMessages>(qb.list());

        return GetChatsDTO(ChatMessagesToPush);

    }


    /**
     * Converts each row in order; an empty input gives an empty list.
     */
    public static ArrayList<Models.ChatsDTO> GetChatsDTO(ArrayList<ChatMessages> chatMessageList) {

        ArrayList<Models.ChatsDTO> ChatsDTOs=new ArrayList<Models.ChatsDTO>();
        for(ChatMessages ChatMessage:chatMessageList) {

            ChatsDTOs.add(GetChatsDTO(ChatMessage));
        }
        return ChatsDTOs;
    }

    /**
     * The delivery status is unboxed without a null check, so the row must carry one, while the
     * ack is optional. The stored Id must parse as a UUID or UUID.fromString throws.
     */
    public static Models.ChatsDTO GetChatsDTO(ChatMessages ChatMessage) {

        Models.ChatsDTO dto= new Models.ChatsDTO();
        dto.CreatedOn=ChatMessage.getCreatedOn();
        dto.Sender=ChatMessage.getSender();
        dto.Receiver=ChatMessage.getReceiver();
        dto.Id = UUID.fromString ( ChatMessage.getId());
        dto.MsgDeliveryStatus=Models.MsgDeliveryStatus.fromValue(ChatMessage.getMsgDeliveryStatus().byteValue());
        if(ChatMessage.getMsgDeliveryStatusAck()!=null){
            dto.MsgDeliveryStatusAck =Models.MsgDeliveryStatusAck.fromValue(ChatMessage.getMsgDeliveryStatusAck().byteValue());
        }
        // The message column normally holds a JSON array of content items, as written by
        // GetChatMessage.
        Gson gson = new Gson();
        try {
            Models.ChatMessageContentDTO[] contentDTOs = gson.fromJson(ChatMessage.getMessage(), Models.ChatMessageContentDTO[].class);
            dto.Messages = new ArrayList<Models.ChatMessageContentDTO>(Arrays.asList(contentDTOs));
        }catch(JsonSyntaxException e){
            dto.Messages =  new ArrayList<Models.ChatMessageContentDTO>();
            Models.ChatMessageContentDTO contentDTO = new Models.ChatMessageContentDTO();
            contentDTO.MessageType=Models.ChatMessageType.TextPlain;
            contentDTO.Contents= ChatMessage.getMessage();
            dto.Messages.add(contentDTO);
        }
        return dto;
    }



    /**
     * Reverse of GetChatsDTO: the content list is serialized to a JSON array, and null status
     * fields are left unset on the entity.
     */
    public static ChatMessages GetChatMessage(Models.ChatsDTO chatsDTO) {

        ChatMessages ChatMessage = new ChatMessages();
        ChatMessage.setId(chatsDTO.Id.toString());
        ChatMessage.setReceiver(chatsDTO.Receiver);
        ChatMessage.setSender(chatsDTO.Sender);
        ChatMessage.setMessage(new Gson().toJson(chatsDTO.Messages));
        ChatMessage.setCreatedOn(chatsDTO.CreatedOn);
        if (chatsDTO.MsgDeliveryStatus != null) {
            ChatMessage.setMsgDeliveryStatus(chatsDTO.MsgDeliveryStatus.getValue());
        }
        if (chatsDTO.MsgDeliveryStatusAck != null) {
            ChatMessage.setMsgDeliveryStatusAck(chatsDTO.MsgDeliveryStatusAck.getValue());
        }
        return ChatMessage;
    }

    /**
     * Loads all contacts, most recently active first, and rebuilds ChatContactsIds from them as a
     * side effect.
     */
    public static List<ChatContacts> GetChatContacts(Context Ctx) {

        ChatContactsDao mChatContactsDao = App.getDbHelper().getSession(false)
                .getChatContactsDao();
        List<ChatContacts> ChatContactsList =  mChatContactsDao.queryBuilder().orderDesc
                (ChatContactsDao.Properties.LastReceivedOn).list();
        if(ChatContactsList != null){
            // Clearing before refilling keeps the cached list from piling up duplicates across
            // calls.
            ChatContactsIds.clear();
            Long UserId = Util.GetUserId(Ctx);
            // Without a known user id the list stays empty even when contacts exist.
            if (UserId != null) {
                ChatContactsIds.add(Util.GetUserId(Ctx));
                for (ChatContacts ChatContact : ChatContactsList) {
                    ChatContactsIds.add(ChatContact.getUserId());
                }
            }
        }

        return ChatContactsList;

    }


    /**
     * Stores an outgoing message as NotDeliveredToServer, overriding any status on the DTO, so
     * GetUndeliveredChatMessages will pick it up. The receiver's contact preview and time change
     * only when a contact row exists and the first content item is TextPlain.
     */
    public static void AddSentMessage(Context Ctx,Models.ChatsDTO ChatMessage){

        ChatMessages MessageToInsert = GetChatMessage(ChatMessage);
        MessageToInsert.setMsgDeliveryStatus(Models.MsgDeliveryStatus.NotDeliveredToServer.getValue());
        ChatMessagesDao mChatMessagesDao = App.getDbHelper().getSession(false).getChatMessagesDao();
        mChatMessagesDao.insert(MessageToInsert);

        ChatContactsDao mChatContactsDao = App.getDbHelper().getSession(false).getChatContactsDao();
        ChatContacts ChatContact = mChatContactsDao.queryBuilder().where(ChatContactsDao.Properties
                .UserId.eq(ChatMessage.Receiver)).unique();
        if (ChatContact != null && ChatMessage.Messages != null && ChatMessage.Messages.size() > 0
                && ChatMessage.Messages.get(0).MessageType == Models.ChatMessageType.TextPlain  ){
            ChatContact.setLastMessage(ChatMessage.Messages.get(0).Contents);
            ChatContact.setLastReceivedOn(ChatMessage.CreatedOn);
            mChatContactsDao.update(ChatContact);
        }

    }
    /**
     * Returns the last Limit messages between the signed-in user and UserId, oldest first by
     * SortKey; a count query runs first to find where that tail starts.
     */
    public static List<Models.ChatsDTO> GetChatMessages(Context Ctx, Long UserId, long Limit) {

        ChatMessagesDao mChatMessagesDao = App.getDbHelper().getSession(false).getChatMessagesDao();
        QueryBuilder<ChatMessages> qbCount = mChatMessagesDao.queryBuilder();
        qbCount.where(qbCount.or(qbCount.and(ChatMessagesDao.Properties.Sender.eq(UserId),
                ChatMessagesDao.Properties.Receiver.eq(Util.GetUserId(Ctx))),
                qbCount.and(ChatMessagesDao.Properties.Receiver.eq(UserId),
                        ChatMessagesDao.Properties.Sender.eq(Util.GetUserId(Ctx)))));
        long Count = qbCount.buildCount().count();
        // Example: 25 messages and Limit 10 give Offset 15, so rows 16 to 25 come back; 4 messages
        // give -6, clamped to 0, so all 4 come back.
        long Offset = Count - Limit;
        if (Offset < 0) {
            Offset = 0;
        }
        QueryBuilder<ChatMessages> qb = mChatMessagesDao.queryBuilder();
        qb.where(qb.or(qb.and(ChatMessagesDao.Properties.Sender.eq(UserId),
                ChatMessagesDao.Properties.Receiver.eq(Util.GetUserId(Ctx))),
                qb.and(ChatMessagesDao.Properties.Receiver.eq(UserId),
                        ChatMessagesDao.Properties.Sender.eq(Util.GetUserId(Ctx)))))
                .orderAsc(ChatMessagesDao.Properties.SortKey).offset((int) Offset)
                .limit((int) Limit) ;

        List<ChatMessages> ChatMessagesDB = qb.list();

        ArrayList<Models.ChatsDTO> ChatMessagesDTO = new ArrayList<Models.ChatsDTO>();

        for (ChatMessages ChatMessageDB : ChatMessagesDB) {

            Models.ChatsDTO ChatMessage = new Models.ChatsDTO();
            ChatMessage.Sender = ChatMessageDB.getSender();
            ChatMessage.Receiver = ChatMessageDB.getReceiver();
            ChatMessage.CreatedOn = ChatMessageDB.getCreatedOn();
            ChatMessage.Id = UUID.fromString(ChatMessageDB.getId());

            if (ChatMessageDB.getMsgDeliveryStatus() != null) {
                ChatMessage.MsgDeliveryStatus = Models.MsgDeliveryStatus.fromValue(ChatMessageDB
                        .getMsgDeliveryStatus().byteValue());
            }

            if (ChatMessageDB.getMsgDeliveryStatusAck() != null) {
                ChatMessage.MsgDeliveryStatusAck = Models.MsgDeliveryStatusAck.fromValue(ChatMessageDB
                        .getMsgDeliveryStatusAck().byteValue());
            }

            // Unlike GetChatsDTO there is no fallback here: a message column that is not a JSON
            // array makes JsonSyntaxException leave this method.
            Models.ChatMessageContentDTO[] MessageContents = new Gson().fromJson(ChatMessageDB
                    .getMessage(), Models.ChatMessageContentDTO[].class);
            ChatMessage.Messages = new ArrayList<Models.ChatMessageContentDTO>(Arrays.asList(MessageContents));
            ChatMessagesDTO.add(ChatMessage);

        }
        return ChatMessagesDTO;

    }

    /**
     * Drops the shared hub connection only when it is in the Reconnecting state; other states and
     * a missing connection are left alone.
     */
    public static void DisconnectIfReconnecting(){
        HubConnectionFactory ConnectionFactory = HubConnectionFactory.getInstance();
        if (ConnectionFactory.getHubConnection() != null
                && ConnectionFactory.getHubConnection().getState() == ConnectionState.Reconnecting) {
            ConnectionFactory.disconnect();
        }
    }


    /**
     * Writes each server-supplied contact with insertOrReplace and returns their user ids in input
     * order. Local fields (unread count, last message and time) are copied from the matching
     * stored row first, so the replace does not reset them.
     */
    public static ArrayList<Long> AddOrUpdateChatContacts(ChatContacts[] Contacts, Context Ctx){
        ArrayList<Long> UpdatedUserIds =  new ArrayList<Long>();
        ChatContactsDao contactsDao = App.getDbHelper().getSession(false).getChatContactsDao();
        // Loading existing contacts also refreshes ChatContactsIds, but that list reflects the
        // state before these writes.
        ArrayList<ChatContacts> ExistingChatContactsList = new ArrayList<ChatContacts>(GetChatContacts(Ctx));

        for(ChatContacts ChatContact:Contacts){
            boolean IsExists = false;
            // Default for a contact with no stored row; replaced below when one matches.
            ChatContact.setUnreadCount(0);
            for (ChatContacts ExistingChatContact:ExistingChatContactsList){
                if (ExistingChatContact.getUserId().equals(
                        ChatContact.getUserId())){
                    ChatContact.setUnreadCount(ExistingChatContact.getUnreadCount());
                    ChatContact.setLastReceivedOn(ExistingChatContact.getLastReceivedOn());
                    ChatContact.setLastMessage(ExistingChatContact.getLastMessage());
                    IsExists = true;
                }
            }
            // For a new contact, unread count and preview are rebuilt from messages already stored
            // from that user: the count of their messages, and the newest one's time and, if
            // TextPlain, its text.
            if (!IsExists) {
                ChatContact.setUnreadCount((int) GetUnreadMessagesCount(Ctx, ChatContact.getUserId()));
                // To Set last message
                Models.ChatsDTO LastMessage = GetLatestUnreadMessage(Ctx, ChatContact.getUserId());
                if (LastMessage!=null){
                    if(LastMessage.Messages != null && LastMessage.Messages.size() > 0
                            && LastMessage.Messages.get(0).MessageType == Models.ChatMessageType.TextPlain  ){
                        ChatContact.setLastMessage(LastMessage.Messages.get(0).Contents);
                    }
                    ChatContact.setLastReceivedOn(LastMessage.CreatedOn);

                }
            }
            contactsDao.insertOrReplace(ChatContact);
            UpdatedUserIds.add(ChatContact.getUserId());
        }
        return  UpdatedUserIds;
    }
    /**
     * Inserts the messages whose ids are not stored yet and returns those ids; ids already stored
     * are skipped, not updated. The inserted messages are then folded into the contact row of the
     * other party.
     */
    public static ArrayList<String> AddOrUpdateChatMessages(Models.ChatsDTO[] chatMessagesDTO, Context Ctx){

        ArrayList<String> InsertedMessageIds =  new ArrayList<String>();
        ArrayList<String> UpdatedMessageIds =  new ArrayList<String>();
        ArrayList<String> ExistingMessageIds =  new ArrayList<String>();
        ChatContactsDao mChatContactsDao = App.getDbHelper().getSession(false).getChatContactsDao();
        ChatMessagesDao mChatMessagesDao = App.getDbHelper().getSession(false).getChatMessagesDao();
        // Despite its name, UpdatedMessageIds holds every incoming id and only feeds the IN query
        // that finds which ones already exist.
        for (Models.ChatsDTO ChatMessage:chatMessagesDTO ){
            UpdatedMessageIds.add(ChatMessage.Id.toString());
        }
        List<ChatMessages> ExistingMessages = mChatMessagesDao.queryBuilder().where
                (ChatMessagesDao.Properties.Id.in(UpdatedMessageIds)).list();
        for (ChatMessages ExistingMessage:ExistingMessages){
            ExistingMessageIds.add(ExistingMessage.getId());
        }
        ArrayList<ChatMessages> MessagesToInsert = new ArrayList<ChatMessages>();
        for (Models.ChatsDTO ChatMessage:chatMessagesDTO ){
            // MsgDeliveryStatus must be set.
            // An entity is built for every DTO, but only new ones are kept.
            ChatMessages ChatMsg = new ChatMessages(null, ChatMessage.Id.toString(), ChatMessage.Sender,
                    ChatMessage.Receiver,ChatMessage.MsgDeliveryStatus.getValue(),
                    ChatMessage.MsgDeliveryStatusAck==null?null:ChatMessage.MsgDeliveryStatusAck.getValue(),
                    new Gson().toJson(ChatMessage.Messages),
                    ChatMessage.CreatedOn);
            if (!ExistingMessageIds.contains(ChatMessage.Id.toString())) {
                // Add only non existing message
                MessagesToInsert.add(ChatMsg);
                InsertedMessageIds.add(ChatMessage.Id.toString());
            }
        }
        // All new rows go in one transaction.
        mChatMessagesDao.insertOrReplaceInTx(MessagesToInsert);

        ArrayList<Long> UserIdsToUpdate = new ArrayList<Long>();
        HashMap<Long, Integer> UserMessageCount = new HashMap<Long, Integer>();
        HashMap<Long, Date> UserLastMessageOn = new HashMap<Long, Date>();
        HashMap<Long, String> UserLastMessage = new HashMap<Long, String>();

        // Walks only newly inserted messages, so a message delivered again is never counted twice.
        for (ChatMessages ChatMessage:MessagesToInsert){

            Long UserId;
            // The other party is the receiver when the signed-in user sent the message, otherwise
            // the sender.
            if (ChatMessage.getSender().longValue() == Util.GetUserId(Ctx)){
                UserId = ChatMessage.getReceiver();
            }else{
                UserId = ChatMessage.getSender();
            }
            UserIdsToUpdate.add(UserId);
            // We will get into unread message count only if we are the receiver
            if (ChatMessage.getReceiver().equals(Util.GetUserId(Ctx))){

                // Example: three new messages received from user 7 give a count of 3 for that
                // user, added to the stored count further down.
                if(!UserMessageCount.containsKey(UserId)){
                    UserMessageCount.put(UserId,1);
                }else{
                    UserMessageCount.put(UserId,UserMessageCount.get(UserId)+1);
                }
            }
            // Later entries overwrite earlier ones, so the last message in batch order, not
            // necessarily the newest CreatedOn, sets the preview and time.
            UserLastMessageOn.put(UserId,ChatMessage.getCreatedOn());
            UserLastMessage.put(UserId,ChatMessage.getMessage());

        }
        // Only parties that already have a contact row are updated; messages from unknown users
        // create no contact.
        List<ChatContacts> ContactsToUpdate = mChatContactsDao.queryBuilder().where
                (ChatContactsDao.Properties.UserId.in(UserIdsToUpdate)).list();
        for (ChatContacts ChatContact:ContactsToUpdate){

            // The raw JSON saved above is parsed again; only a TextPlain first item replaces the
            // preview, but the time is set either way.
            Models.ChatMessageContentDTO[] contentDTOs = new Gson().fromJson(UserLastMessage.get(ChatContact.getUserId()), Models.ChatMessageContentDTO[].class);

            if (contentDTOs!=null && contentDTOs.length > 0 && contentDTOs[0].MessageType == Models.ChatMessageType.TextPlain){
                ChatContact.setLastMessage(contentDTOs[0].Contents);
            }
            ChatContact.setLastReceivedOn(UserLastMessageOn.get(ChatContact.getUserId()));

            // The batch count is added to the stored unread count, which is unboxed and so must be
            // non-null.
            if (UserMessageCount.containsKey(ChatContact.getUserId())){
                int unread = ChatContact.getUnreadCount();
                ChatContact.setUnreadCount(UserMessageCount.get(ChatContact.getUserId()) + unread);
            }
        }
        // All contact changes are written in one transaction.
        mChatContactsDao.updateInTx(ContactsToUpdate);
        return InsertedMessageIds;
    }


    /**
     * Schedules a one-off, persisted task for GCMNetworkService under a fixed tag, to run between
     * SecondsAfter and SecondsAfter plus 30 seconds; for example 60 gives a window of 60 to 90
     * seconds. Scheduling errors are logged and not rethrown.
     */
    public static void ScheduleSignalROnError(Context Ctx, final long SecondsAfter){
        Logger LOG = LoggerFactory.getLogger(ChatUtil.class);
        LOG.info("Scheduled to run after : " + SecondsAfter + " seconds");
        try {
            OneoffTask task = new OneoffTask.Builder().setService(GCMNetworkService.class)
                    .setTag("SignalrRErrorRetry")
                    .setExecutionWindow(SecondsAfter, 30L + SecondsAfter)
                    .setRequiredNetwork(0)
                    .setRequiresCharging(false)
                    .setPersisted(true)
                    .build();
            GcmNetworkManager mScheduler = GcmNetworkManager.getInstance(Ctx);
            mScheduler.schedule(task);
        }catch (Exception ex){
            ex.getMessage();
            LOG.info("Error scheduling SignalrRErrorRetry : " + ex.getMessage());
        }
    }

    public static void SchedulePeriodicTasks(Context Ctx){
    }
}
