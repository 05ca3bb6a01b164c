/*
 * Registers the four DAO classes under schema version 1000 and creates DaoSession objects over one
 * Database. createAllTables and dropAllTables call each DAO's static DDL in a fixed order.
 * SchemaOpenHelper creates all tables on a fresh database, and UpgradingOpenHelper answers any
 * version change by dropping and recreating every table, so all stored rows are lost on upgrade.
 */
package com.obbelix.student_lib.dao;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1000): knows all DAOs.
*/ 
public class StudentDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the open helper and the base master; raising it makes an existing database go
     * through onUpgrade on next open.
     */
    public static final int SCHEMA_VERSION = 1000;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        EventDescriptionDao.createTable(db, ifNotExists);
        LogDescriptionDao.createTable(db, ifNotExists);
        TestUserDao.createTable(db, ifNotExists);
        UserInfoDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        EventDescriptionDao.dropTable(db, ifExists);
        LogDescriptionDao.dropTable(db, ifExists);
        TestUserDao.dropTable(db, ifExists);
        UserInfoDao.dropTable(db, ifExists);
    }
    
    public static abstract class SchemaOpenHelper extends DatabaseOpenHelper {
        public SchemaOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false means a plain CREATE TABLE, which is right for a brand-new database where none
            // of the tables can exist yet.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade and recreates them. */
    public static class UpgradingOpenHelper extends SchemaOpenHelper {
        public UpgradingOpenHelper(Context context, String name) {
            super(context, name);
        }
        
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS keeps the drop from failing for a table missing in the older schema;
            // onCreate then rebuilds all four tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public StudentDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets a DaoConfig in daoConfigMap, from which DaoSession builds its
        // DAO instances.
        registerDaoClass(EventDescriptionDao.class);
        registerDaoClass(LogDescriptionDao.class);
        registerDaoClass(TestUserDao.class);
        registerDaoClass(UserInfoDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session identity scope keeps one object per key within a session, so loading the same
        // row twice returns the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
