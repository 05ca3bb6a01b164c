/*
 * Holds one process-wide encrypted greenDAO database and its session. initialize must be called
 * once with a Context before any getInstance call, which otherwise throws IllegalStateException.
 * The constructor opens the database through setupDatabase, choosing the table-dropping upgrade
 * helper in debug builds, and execSql and getSession then work on that same Database.
 */
package com.obbelix.student_lib.dao;

import android.content.Context;

import com.obbelix.comm_lib.AppContext;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

public class StudentDaoManager {

    private static volatile StudentDaoManager instance = null;

    private DaoSession session;
    private Database database;
    private Context context;

    private StudentDaoManager(Context context) {
        this.context = context;
        setupDatabase();
    }

    public static StudentDaoManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Have you initialized this class when your Application was created?");
        }

        return instance;
    }

    public static StudentDaoManager initialize(Context context) {
        // Double-checked locking on the volatile field; every later initialize call returns the
        // first instance and ignores its Context.
        if (instance == null) {
            synchronized (StudentDaoManager.class) {
                if (instance == null) {
                    instance = new StudentDaoManager(context);
                }
            }
        }
        return instance;
    }

    private void setupDatabase() {
        // In debug builds a schema version change drops and recreates every table; otherwise
        // DaoOpenHelper opens the same database file name.
        DatabaseOpenHelper helper = AppContext.getInstance().isDebug() ? new StudentDaoMaster.UpgradingOpenHelper(context, "parent-db-encrypted") : new DaoOpenHelper(context, "parent-db-encrypted");
        database = helper.getEncryptedWritableDb("DB_PASSWORD_PLACEHOLDER");
        StudentDaoMaster daoMaster = new StudentDaoMaster(database);
        session = daoMaster.newSession();
    }

    public void execSql(String sql) {
        // Runs raw SQL on the Database the session also uses, so changes are visible through its
        // DAOs.
        database.execSQL(sql);
    }

    public DaoSession getSession() {
        return session;
    }

}
