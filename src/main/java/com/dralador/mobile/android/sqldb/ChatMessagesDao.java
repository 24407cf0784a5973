/*
 * Maps ChatMessages objects to the CHAT_MESSAGES SQLite table through greenDAO's AbstractDao,
 * keyed by the auto-assigned Long SortKey. createTable builds the table with a UNIQUE Id column
 * plus indexes on Id, both status columns and CreatedOn. bindValues writes an entity into a
 * prepared statement, and the readEntity methods read it back from a cursor. Java null and SQL
 * NULL map to each other both ways, bytes are stored as integers and dates as epoch milliseconds.
 * Property ordinals, cursor offsets and bind indices (ordinal + 1) all follow one column order, so
 * a column change must be made in all three places.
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
 * DAO for table "CHAT_MESSAGES".
 */
public class ChatMessagesDao extends AbstractDao<ChatMessages, Long> {

    public static final String TABLENAME = "CHAT_MESSAGES";

    /**
     * Properties of entity ChatMessages.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * SortKey is ordinal 0 and the only property flagged as the primary key. It is also the
         * key's cursor offset.
         */
        public final static Property SortKey = new Property(0, Long.class, "SortKey", true, "SORT_KEY");
        /**
         * Id is not the DAO key, even though its column is declared UNIQUE.
         */
        public final static Property Id = new Property(1, String.class, "Id", false, "ID");
        public final static Property Sender = new Property(2, Long.class, "Sender", false, "SENDER");
        public final static Property Receiver = new Property(3, Long.class, "Receiver", false, "RECEIVER");
        public final static Property MsgDeliveryStatus = new Property(4, Byte.class, "MsgDeliveryStatus", false, "MSG_DELIVERY_STATUS");
        public final static Property MsgDeliveryStatusAck = new Property(5, Byte.class, "MsgDeliveryStatusAck", false, "MSG_DELIVERY_STATUS_ACK");
        public final static Property Message = new Property(6, String.class, "Message", false, "MESSAGE");
        public final static Property CreatedOn = new Property(7, Date.class, "CreatedOn", false, "CREATED_ON");
    };


    public ChatMessagesDao(DaoConfig config) {
        super(config);
    }
    
    public ChatMessagesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, SQLite does not reuse the SortKey of a deleted row, so new keys are
        // always larger than any key used before.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MESSAGES\" (" + //
                "\"SORT_KEY\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: SortKey
                "\"ID\" TEXT UNIQUE ," + // 1: Id
                "\"SENDER\" INTEGER," + // 2: Sender
                "\"RECEIVER\" INTEGER," + // 3: Receiver
                "\"MSG_DELIVERY_STATUS\" INTEGER," + // 4: MsgDeliveryStatus
                "\"MSG_DELIVERY_STATUS_ACK\" INTEGER," + // 5: MsgDeliveryStatusAck
                "\"MESSAGE\" TEXT," + // 6: Message
                "\"CREATED_ON\" INTEGER);"); // 7: CreatedOn
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_CHAT_MESSAGES_ID ON CHAT_MESSAGES" +
                " (\"ID\");");
        // Each index is created with the same IF NOT EXISTS prefix as the table, so a repeated
        // call with ifNotExists true does not fail.
        db.execSQL("CREATE INDEX " + constraint + "IDX_CHAT_MESSAGES_MSG_DELIVERY_STATUS ON CHAT_MESSAGES" +
                " (\"MSG_DELIVERY_STATUS\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_CHAT_MESSAGES_MSG_DELIVERY_STATUS_ACK ON CHAT_MESSAGES" +
                " (\"MSG_DELIVERY_STATUS_ACK\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_CHAT_MESSAGES_CREATED_ON ON CHAT_MESSAGES" +
                " (\"CREATED_ON\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MESSAGES\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ChatMessages entity) {
        // The statement is reused across entities. Clearing first keeps a null field NULL instead
        // of carrying over the previous entity's value.
        stmt.clearBindings();
 
        Long SortKey = entity.getSortKey();
        if (SortKey != null) {
            // With SortKey null, parameter 1 stays NULL and SQLite assigns the next key on insert.
            stmt.bindLong(1, SortKey);
        }
 
        String Id = entity.getId();
        if (Id != null) {
            // Because the column is UNIQUE, inserting an Id already stored in another row violates
            // the constraint.
            stmt.bindString(2, Id);
        }
 
        Long Sender = entity.getSender();
        if (Sender != null) {
            stmt.bindLong(3, Sender);
        }
 
        Long Receiver = entity.getReceiver();
        if (Receiver != null) {
            stmt.bindLong(4, Receiver);
        }
 
        Byte MsgDeliveryStatus = entity.getMsgDeliveryStatus();
        if (MsgDeliveryStatus != null) {
            // The Byte is widened to long for binding. For example, Byte 3 is stored as INTEGER 3.
            stmt.bindLong(5, MsgDeliveryStatus);
        }
 
        Byte MsgDeliveryStatusAck = entity.getMsgDeliveryStatusAck();
        if (MsgDeliveryStatusAck != null) {
            stmt.bindLong(6, MsgDeliveryStatusAck);
        }
 
        String Message = entity.getMessage();
        if (Message != null) {
            stmt.bindString(7, Message);
        }
 
        Date CreatedOn = entity.getCreatedOn();
        if (CreatedOn != null) {
            // The date is bound as getTime() milliseconds and rebuilt with new Date(long) when
            // read.
            stmt.bindLong(8, CreatedOn.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. The SortKey is always the
        // first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ChatMessages readEntity(Cursor cursor, int offset) {
        // Status columns are read as short and narrowed to byte, so a stored 200 would read back
        // as -56. Values written from a Byte always stay within range.
        ChatMessages entity = new ChatMessages( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // SortKey
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // Sender
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // Receiver
            cursor.isNull(offset + 4) ? null : (byte) cursor.getShort(offset + 4), // MsgDeliveryStatus
            cursor.isNull(offset + 5) ? null : (byte) cursor.getShort(offset + 5), // MsgDeliveryStatusAck
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // Message
            cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)) // CreatedOn
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChatMessages entity, int offset) {
        // Fills an existing object in place, using the same column order and conversions as the
        // constructing readEntity.
        entity.setSortKey(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSender(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setReceiver(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setMsgDeliveryStatus(cursor.isNull(offset + 4) ? null : (byte) cursor.getShort(offset + 4));
        entity.setMsgDeliveryStatusAck(cursor.isNull(offset + 5) ? null : (byte) cursor.getShort(offset + 5));
        entity.setMessage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreatedOn(cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ChatMessages entity, long rowId) {
        // Writes the key SQLite generated for the insert into the entity, so later updates and
        // deletes can find the row.
        entity.setSortKey(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ChatMessages entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getSortKey();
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
