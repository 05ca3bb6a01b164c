/*
 * Maps rows of the EVENT_DESCRIPTION table to TestUser objects for greenDAO, using a Long key held
 * in the auto-incremented _id column. createTable and dropTable run DDL on a given Database. The
 * two bindValues overloads copy an entity's id, name and info into statement parameters 1 to 3,
 * and the two readEntity overloads read the same three columns back from a cursor starting at a
 * given offset. The column order in createTable, the Property ordinals, the bind indexes and the
 * cursor offsets must all agree, or values land in the wrong fields.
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
 * DAO for table "EVENT_DESCRIPTION".
*/
public class EventDescriptionDao extends AbstractDao<TestUser, Long> {

    public static final String TABLENAME = "EVENT_DESCRIPTION";

    /**
     * Properties of entity TestUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 lines up with cursor offset + 0 and bind index 1; the true flag marks it as
         * the primary key, stored in the _id column.
         */
        public final static Property idColumn = new Property(0, Long.class, "id", true, "_id");
        public final static Property argColumn = new Property(1, String.class, "arg", false, "ARG");
        public final static Property fileNameColumn = new Property(2, String.class, "fileName", false, "FILE_NAME");
    }


    public EventDescriptionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS
        // "EVENT_DESCRIPTION" (...), so a second call is a no-op instead of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"EVENT_DESCRIPTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ARG\" TEXT," + // 1: arg
                "\"FILE_NAME\" TEXT);"); // 2: fileName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENT_DESCRIPTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TestUser entity) {
        // Clearing first matters because a null field skips its bind: after clearBindings that
        // parameter is NULL, whereas a reused statement would otherwise keep the previous entity's
        // value in that slot.
        stmt.clearBindings();
 
        Long idColumn = entity.getTestUserId();
        if (idColumn != null) {
            // A null id leaves parameter 1 as NULL, so SQLite assigns the next AUTOINCREMENT value
            // on insert.
            stmt.bindLong(1, idColumn);
        }
 
        String argColumn = entity.getTestUserName();
        if (argColumn != null) {
            stmt.bindString(2, argColumn);
        }
 
        String fileNameColumn = entity.getTestUserInfo();
        if (fileNameColumn != null) {
            stmt.bindString(3, fileNameColumn);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TestUser entity) {
        // Same binding as the DatabaseStatement overload but for the Android SQLiteStatement; the
        // two must be kept identical.
        stmt.clearBindings();
 
        Long idColumn = entity.getTestUserId();
        if (idColumn != null) {
            stmt.bindLong(1, idColumn);
        }
 
        String argColumn = entity.getTestUserName();
        if (argColumn != null) {
            stmt.bindString(2, argColumn);
        }
 
        String fileNameColumn = entity.getTestUserInfo();
        if (fileNameColumn != null) {
            stmt.bindString(3, fileNameColumn);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset + 0 is the _id column; a NULL key comes back as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TestUser readEntity(Cursor cursor, int offset) {
        // Constructor arguments go in the order id, name, info; any column that is NULL in the row
        // becomes a null field.
        TestUser entity = new TestUser( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // idColumn
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // argColumn
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // fileNameColumn
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TestUser entity, int offset) {
        // Refills an existing entity in place with the same column-to-field mapping as the
        // constructor-based overload.
        entity.setTestUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTestUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTestUserInfo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TestUser entity, long rowId) {
        // After an insert the SQLite row id becomes the entity's id, so hasKey then returns true
        // and later updates target this row.
        entity.setTestUserId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TestUser entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getTestUserId() : null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(TestUser entity) {
        // Dereferences the entity directly, so a null argument throws NullPointerException, unlike
        // getKey.
        return entity.getTestUserId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class issue UPDATE statements for entities of this DAO.
        return true;
    }
    
}
