/*
 * Maps ChatContacts objects to the CHAT_CONTACTS SQLite table through greenDAO's AbstractDao,
 * keyed by the Long UserId. createTable and dropTable manage the schema, including an index on
 * LAST_RECEIVED_ON. bindValues writes an entity into a prepared statement, and the two readEntity
 * methods read one back from a cursor. Java null and SQL NULL map to each other both ways, and
 * dates are stored as epoch milliseconds. Property ordinals, cursor offsets and bind indices
 * (ordinal + 1) all follow one column order, so a column change must be made in all three places.
 */
package com.dralador.mobile.android.sqldb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "CHAT_CONTACTS".
 */
public class ChatContactsDao extends AbstractDao<ChatContacts, Long> {

    public static final String TABLENAME = "CHAT_CONTACTS";

    /**
     * Properties of entity ChatContacts.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Property arguments are ordinal, Java type, property name, primary-key flag and
         * column name. Ordinal 0 is also the key's cursor offset.
         */
        public final static Property UserId = new Property(0, Long.class, "UserId", true, "USER_ID");
        public final static Property UnreadCount = new Property(1, Integer.class, "UnreadCount", false, "UNREAD_COUNT");
        public final static Property LastReceivedOn = new Property(2, Date.class, "LastReceivedOn", false, "LAST_RECEIVED_ON");
        public final static Property Name = new Property(3, String.class, "Name", false, "NAME");
        public final static Property LastMessage = new Property(4, String.class, "LastMessage", false, "LAST_MESSAGE");
    };


    public ChatContactsDao(DaoConfig config) {
        super(config);
    }
    
    public ChatContactsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on both the table and the index statement, so with ifNotExists true
        // a repeated call on an existing schema does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_CONTACTS\" (" + //
                "\"USER_ID\" INTEGER PRIMARY KEY ," + // 0: UserId
                "\"UNREAD_COUNT\" INTEGER," + // 1: UnreadCount
                "\"LAST_RECEIVED_ON\" INTEGER," + // 2: LastReceivedOn
                "\"NAME\" TEXT," + // 3: Name
                "\"LAST_MESSAGE\" TEXT);"); // 4: LastMessage
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_CHAT_CONTACTS_LAST_RECEIVED_ON ON CHAT_CONTACTS" +
                " (\"LAST_RECEIVED_ON\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_CONTACTS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ChatContacts entity) {
        // The statement is reused across entities. Clearing first means a null field leaves its
        // parameter NULL, not the value bound for the previous entity.
        stmt.clearBindings();
 
        Long UserId = entity.getUserId();
        if (UserId != null) {
            // Bind indices are 1-based, so column 0 (UserId) binds at 1, and so on through
            // LastMessage at 5.
            stmt.bindLong(1, UserId);
        }
 
        Integer UnreadCount = entity.getUnreadCount();
        if (UnreadCount != null) {
            stmt.bindLong(2, UnreadCount);
        }
 
        Date LastReceivedOn = entity.getLastReceivedOn();
        if (LastReceivedOn != null) {
            // The Date is stored as getTime() milliseconds, and readEntity rebuilds it with new
            // Date(long). For example, 1000 ms past the epoch round-trips exactly.
            stmt.bindLong(3, LastReceivedOn.getTime());
        }
 
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(4, Name);
        }
 
        String LastMessage = entity.getLastMessage();
        if (LastMessage != null) {
            stmt.bindString(5, LastMessage);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. The key is always the
        // first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ChatContacts readEntity(Cursor cursor, int offset) {
        // Each column is null-checked first, so SQL NULL becomes Java null rather than 0 or an
        // empty value.
        ChatContacts entity = new ChatContacts( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // UserId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // UnreadCount
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // LastReceivedOn
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // LastMessage
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChatContacts entity, int offset) {
        // Fills an existing object in place, using the same column order and null handling as the
        // constructing readEntity.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUnreadCount(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLastReceivedOn(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastMessage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ChatContacts entity, long rowId) {
        // USER_ID is declared INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid. The
        // rowid returned by an insert is therefore the key written back here.
        entity.setUserId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ChatContacts entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
