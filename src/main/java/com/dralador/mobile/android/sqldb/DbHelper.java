package com.dralador.mobile.android.sqldb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app's chat database (App.getDbHelper()). The database is opened on first use and all
 * callers share one session.
 */
public class DbHelper {

    private static final String DbName = "chat-db";

    private final DaoMaster.DevOpenHelper mOpenHelper;
    private DaoMaster mDaoMaster;
    private DaoSession mSession;

    public DbHelper(Context Ctx) {
        mOpenHelper = new DaoMaster.DevOpenHelper(Ctx, DbName, null);
    }

    /**
     * NewSession opens a fresh session (empty entity cache) that later calls share; false returns
     * the shared one.
     */
    public synchronized DaoSession getSession(boolean NewSession) {
        if (mDaoMaster == null) {
            mDaoMaster = new DaoMaster(mOpenHelper.getWritableDatabase());
        }
        if (NewSession || mSession == null) {
            mSession = mDaoMaster.newSession();
        }
        return mSession;
    }

    /**
     * Drops the chat tables and creates them again empty, so the app can go on using them.
     */
    public synchronized void DropAllTables(Context Ctx) {
        DaoSession session = getSession(false);
        SQLiteDatabase db = session.getDatabase();
        DaoMaster.dropAllTables(db, true);
        DaoMaster.createAllTables(db, true);
        session.clear();
    }
}
