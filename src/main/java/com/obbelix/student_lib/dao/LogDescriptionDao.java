/*
 * Maps EventDescription objects to rows of the LOG_DESCRIPTION table through greenDAO's
 * AbstractDao. Four places must agree on column order: the Properties ordinals, the CREATE TABLE
 * column list, the bind indexes in bindValues and the cursor offsets in readEntity. In all of them
 * _id comes first and the eleven text columns follow in the same sequence. On insert a null
 * eventId is left unbound so SQLite assigns the row id, which updateKeyAfterInsert then writes
 * back into the entity. Reordering or adding a column means changing all four places together.
 */
package com.obbelix.student_lib.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOG_DESCRIPTION".
*/
public class LogDescriptionDao extends AbstractDao<EventDescription, Long> {

    public static final String TABLENAME = "LOG_DESCRIPTION";

    /**
     * Properties of entity EventDescription.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, property name, primary-key flag and column
         * name; the ordinal equals the column's position in CREATE TABLE and its cursor offset in
         * readEntity.
         */
        public final static Property eventIdColumn = new Property(0, Long.class, "eventId", true, "_id");
        public final static Property eventNameColumn = new Property(1, String.class, "eventName", false, "EVENT_NAME");
        public final static Property eventDescriptionColumn = new Property(2, String.class, "eventDescription", false, "EVENT_DESCRIPTION");
        public final static Property startTimeColumn = new Property(3, String.class, "startTime", false, "START_TIME");
        public final static Property endTimeColumn = new Property(4, String.class, "endTime", false, "END_TIME");
        public final static Property locationColumn = new Property(5, String.class, "location", false, "LOCATION");
        public final static Property hostColumn = new Property(6, String.class, "host", false, "HOST");
        public final static Property remarkColumn = new Property(7, String.class, "remark", false, "REMARK");
        public final static Property statusColumn = new Property(8, String.class, "status", false, "STATUS");
        public final static Property categoryColumn = new Property(9, String.class, "category", false, "CATEGORY");
        public final static Property tagColumn = new Property(10, String.class, "tag", false, "TAG");
        public final static Property noteColumn = new Property(11, String.class, "note", false, "NOTE");
    }


    public LogDescriptionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table does nothing; MigrationHelper calls
        // this with false right after dropping the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOG_DESCRIPTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: eventId (time)
                "\"EVENT_NAME\" TEXT," + // 1: eventName (logType)
                "\"EVENT_DESCRIPTION\" TEXT," + // 2: eventDescription (platform)
                "\"START_TIME\" TEXT," + // 3: startTime (version)
                "\"END_TIME\" TEXT," + // 4: endTime (createTime)
                "\"LOCATION\" TEXT," + // 5: location (key)
                "\"HOST\" TEXT," + // 6: host (uid)
                "\"REMARK\" TEXT," + // 7: remark (userName)
                "\"STATUS\" TEXT," + // 8: status (os)
                "\"CATEGORY\" TEXT," + // 9: category (model)
                "\"TAG\" TEXT," + // 10: tag (v1)
                "\"NOTE\" TEXT);"); // 11: note (path)
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, the drop succeeds on a database that never had the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOG_DESCRIPTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EventDescription entity) {
        // A compiled statement keeps its bindings until cleared, so without this a value bound for
        // an earlier entity would stay in any slot this entity leaves null.
        stmt.clearBindings();
 
        Long eventIdColumn = entity.getEventId();
        // A null id stays unbound, that is NULL, so the INTEGER PRIMARY KEY AUTOINCREMENT column
        // receives a fresh row id.
        if (eventIdColumn != null) {
            stmt.bindLong(1, eventIdColumn);
        }
        // The array order must match the table order after _id, because an entry's position
        // decides its bind index.
        String[] textColumns = {entity.getEventName(), entity.getEventDescription(), entity.getStartTime(),
                entity.getEndTime(), entity.getLocation(), entity.getHost(), entity.getRemark(), entity.getStatus(),
                entity.getCategory(), entity.getTag(), entity.getNote()};
        for (int i = 0; i < textColumns.length; i++) {
            if (textColumns[i] != null) {
                // SQL parameters count from 1 and slot 1 is _id, so array index i goes to slot i +
                // 2. For example, eventName at index 0 binds to slot 2 (EVENT_NAME), and note at
                // index 10 binds to slot 12 (NOTE). Null strings are skipped and stay NULL.
                stmt.bindString(i + 2, textColumns[i]);
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EventDescription entity) {
        // Wraps the Android statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, and _id sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EventDescription readEntity(Cursor cursor, int offset) {
        // Creates an empty entity and fills it through the three-argument overload, so column
        // reading lives in one place.
        EventDescription entity = new EventDescription();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EventDescription entity, int offset) {
        // Each column is checked for SQL NULL first, so a NULL id comes back as null rather than
        // as 0 from getLong.
        entity.setEventId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEventDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStartTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEndTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocation(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHost(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRemark(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCategory(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTag(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setNote(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(EventDescription entity, long rowId) {
        // Receives the row id SQLite assigned on insert; storing it lets a later update or delete
        // of this same object reach the right row.
        entity.setEventId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EventDescription entity) {
        // Returns null both for a null entity and for one that was never inserted.
        return entity != null ? entity.getEventId() : null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(EventDescription entity) {
        // Unlike getKey, this needs a non-null entity; it is true once an id has been set or
        // written back by an insert.
        return entity.getEventId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Reports that the entity's setters may be used, which updateKeyAfterInsert relies on to
        // store the new id.
        return true;
    }
    
}
