/*
 * Each session clones the master's config of each DAO and gives the clone an identity scope of the
 * requested type, so sessions opened from one DaoMaster keep separate entity caches. Both DAOs are
 * built on those clones and registered under their entity classes.
 */
package com.dralador.mobile.android.sqldb;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * One DAO per entity, sharing the session's identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig chatContactsDaoConfig;
    private final DaoConfig chatMessagesDaoConfig;

    private final ChatContactsDao chatContactsDao;
    private final ChatMessagesDao chatMessagesDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so that initIdentityScope changes only this session's copy, not the master's
        // shared map.
        chatContactsDaoConfig = daoConfigMap.get(ChatContactsDao.class).clone();
        chatContactsDaoConfig.initIdentityScope(type);

        chatMessagesDaoConfig = daoConfigMap.get(ChatMessagesDao.class).clone();
        chatMessagesDaoConfig.initIdentityScope(type);

        chatContactsDao = new ChatContactsDao(chatContactsDaoConfig, this);
        chatMessagesDao = new ChatMessagesDao(chatMessagesDaoConfig, this);

        // Maps each entity class to its DAO, so the session's generic entity calls find the right
        // table.
        registerDao(ChatContacts.class, chatContactsDao);
        registerDao(ChatMessages.class, chatMessagesDao);
    }

    /** Forgets the cached entities of both DAOs. */
    public void clear() {
        // Only the in-memory caches are emptied; rows in the database stay.
        chatContactsDaoConfig.getIdentityScope().clear();
        chatMessagesDaoConfig.getIdentityScope().clear();
    }

    public ChatContactsDao getChatContactsDao() {
        return chatContactsDao;
    }

    public ChatMessagesDao getChatMessagesDao() {
        return chatMessagesDao;
    }

}
