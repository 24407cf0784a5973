/*
 * Plain data holder for one CHAT_MESSAGES row: a Long SortKey as primary key, a string Id, Long
 * Sender and Receiver values, two Byte status fields, the message text and a creation date. Each
 * field has a getter and setter. ChatMessagesDao binds these fields to SQL statements and reads
 * them back from cursors in that column order.
 */
package com.dralador.mobile.android.sqldb;

import java.util.Date;

/**
 * Entity mapped to table "CHAT_MESSAGES".
 */
public class ChatMessages {

    /**
     * This is the primary key. Left null, it lets the AUTOINCREMENT column assign one on insert,
     * and ChatMessagesDao then writes that value back here.
     */
    private Long SortKey;
    /**
     * Stored in a UNIQUE column, so no two rows can share the same non-null Id.
     */
    private String Id;
    private Long Sender;
    private Long Receiver;
    /**
     * Stored as INTEGER and read back through getShort cast to byte. Only values from -128 to 127
     * survive the round trip unchanged.
     */
    private Byte MsgDeliveryStatus;
    private Byte MsgDeliveryStatusAck;
    private String Message;
    /**
     * Stored as milliseconds since the epoch.
     */
    private Date CreatedOn;

    public ChatMessages() {
    }

    /**
     * Sets only the key and leaves every other field null. The DAO writes those as SQL NULL.
     */
    public ChatMessages(Long SortKey) {
        this.SortKey = SortKey;
    }

    public ChatMessages(Long SortKey, String Id, Long Sender, Long Receiver, Byte MsgDeliveryStatus, Byte MsgDeliveryStatusAck, String Message, Date CreatedOn) {
        this.SortKey = SortKey;
        this.Id = Id;
        this.Sender = Sender;
        this.Receiver = Receiver;
        this.MsgDeliveryStatus = MsgDeliveryStatus;
        this.MsgDeliveryStatusAck = MsgDeliveryStatusAck;
        this.Message = Message;
        this.CreatedOn = CreatedOn;
    }

    public Long getSortKey() {
        return SortKey;
    }

    public void setSortKey(Long SortKey) {
        this.SortKey = SortKey;
    }

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public Long getSender() {
        return Sender;
    }

    public void setSender(Long Sender) {
        this.Sender = Sender;
    }

    public Long getReceiver() {
        return Receiver;
    }

    public void setReceiver(Long Receiver) {
        this.Receiver = Receiver;
    }

    public Byte getMsgDeliveryStatus() {
        return MsgDeliveryStatus;
    }

    public void setMsgDeliveryStatus(Byte MsgDeliveryStatus) {
        this.MsgDeliveryStatus = MsgDeliveryStatus;
    }

    public Byte getMsgDeliveryStatusAck() {
        return MsgDeliveryStatusAck;
    }

    public void setMsgDeliveryStatusAck(Byte MsgDeliveryStatusAck) {
        this.MsgDeliveryStatusAck = MsgDeliveryStatusAck;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public Date getCreatedOn() {
        return CreatedOn;
    }

    public void setCreatedOn(Date CreatedOn) {
        this.CreatedOn = CreatedOn;
    }

}
