/*
 * Maps rows of the TEST_USER table to LogDescription objects: _id holds the log id, NAME the
 * message and AGE the level. The bindValues overloads copy those three fields into parameters 1 to
 * 3, and the readEntity overloads read them back from offset, offset + 1 and offset + 2. AGE is a
 * NOT NULL column backed by a primitive int, so unlike the id and message it is always bound and
 * read without a null check.
 */
package com.obbelix.student_lib.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TEST_USER".
*/
public class TestUserDao extends AbstractDao<LogDescription, Long> {

    public static final String TABLENAME = "TEST_USER";

    /**
     * Properties of entity LogDescription.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property idColumn = new Property(0, Long.class, "id", true, "_id");
        public final static Property nameColumn = new Property(1, String.class, "name", false, "NAME");
        /**
         * int.class matches the NOT NULL AGE column, so this property never holds null.
         */
        public final static Property ageColumn = new Property(2, int.class, "age", false, "AGE");
    }


    public TestUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id means row ids are not reused after deletes; AGE must be supplied on
        // every insert.
        db.execSQL("CREATE TABLE " + constraint + "\"TEST_USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"AGE\" INTEGER NOT NULL );"); // 2: age
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEST_USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LogDescription entity) {
        stmt.clearBindings();
 
        Long idColumn = entity.getLogId();
        if (idColumn != null) {
            stmt.bindLong(1, idColumn);
        }
 
        String nameColumn = entity.getLogMessage();
        if (nameColumn != null) {
            stmt.bindString(2, nameColumn);
        }
        // The level is a primitive int, so it is bound on every call; with no null path the NOT
        // NULL constraint on AGE is always met.
        stmt.bindLong(3, entity.getLogLevel());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LogDescription entity) {
        // Mirrors the DatabaseStatement overload exactly; both must change together.
        stmt.clearBindings();
 
        Long idColumn = entity.getLogId();
        if (idColumn != null) {
            stmt.bindLong(1, idColumn);
        }
 
        String nameColumn = entity.getLogMessage();
        if (nameColumn != null) {
            stmt.bindString(2, nameColumn);
        }
        stmt.bindLong(3, entity.getLogLevel());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset + 0 is _id; NULL becomes a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LogDescription readEntity(Cursor cursor, int offset) {
        // Offset + 2 is read with getInt without a null check, relying on AGE being NOT NULL.
        LogDescription entity = new LogDescription( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // idColumn
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nameColumn
            cursor.getInt(offset + 2) // age
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LogDescription entity, int offset) {
        // Same three-column mapping as the constructor path, applied to an existing object.
        entity.setLogId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLogMessage(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLogLevel(cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(LogDescription entity, long rowId) {
        // Stores the new row id on the entity so later updates and deletes can find the row.
        entity.setLogId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LogDescription entity) {
        return entity != null ? entity.getLogId() : null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(LogDescription entity) {
        // A null entity throws NullPointerException here, while getKey returns null for it.
        return entity.getLogId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // true allows UPDATE statements for this entity type.
        return true;
    }
    
}
