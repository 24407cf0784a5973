/*
 * Plain data holder for one CHAT_CONTACTS row, with one field per column and a getter and setter
 * for each. ChatContactsDao binds these fields to SQL statements and rebuilds objects from
 * cursors.
 */
package com.dralador.mobile.android.sqldb;

import java.util.Date;

/**
 * Entity mapped to table "CHAT_CONTACTS".
 */
public class ChatContacts {

    /**
     * This is the primary key. After an insert, ChatContactsDao sets it to the row id.
     */
    private Long UserId;
    private Integer UnreadCount;
    /**
     * Stored in the table as milliseconds since the epoch.
     */
    private Date LastReceivedOn;
    private String Name;
    private String LastMessage;

    public ChatContacts() {
    }

    /**
     * Sets only the key and leaves the other fields null. The DAO writes those as SQL NULL.
     */
    public ChatContacts(Long UserId) {
        this.UserId = UserId;
    }

    public ChatContacts(Long UserId, Integer UnreadCount, Date LastReceivedOn, String Name, String LastMessage) {
        this.UserId = UserId;
        this.UnreadCount = UnreadCount;
        this.LastReceivedOn = LastReceivedOn;
        this.Name = Name;
        this.LastMessage = LastMessage;
    }

    public Long getUserId() {
        return UserId;
    }

    public void setUserId(Long UserId) {
        this.UserId = UserId;
    }

    public Integer getUnreadCount() {
        return UnreadCount;
    }

    public void setUnreadCount(Integer UnreadCount) {
        this.UnreadCount = UnreadCount;
    }

    public Date getLastReceivedOn() {
        return LastReceivedOn;
    }

    public void setLastReceivedOn(Date LastReceivedOn) {
        this.LastReceivedOn = LastReceivedOn;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getLastMessage() {
        return LastMessage;
    }

    public void setLastMessage(String LastMessage) {
        this.LastMessage = LastMessage;
    }

}
