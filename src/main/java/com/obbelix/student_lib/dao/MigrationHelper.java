/*
 * Rebuilds each given table under its DAO's current schema while keeping its rows. It copies the
 * table into a temporary table, then drops and recreates it through the DAO's static dropTable and
 * createTable. It then copies back only the columns that the old and new schemas share, and
 * finally drops the copy. Classes are handled one at a time in argument order; a reflection
 * failure throws DaoException and leaves the later classes untouched.
 */
package com.obbelix.student_lib.dao;

import android.database.Cursor;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the rows of each table across a schema change. The table is copied to a temp table,
 * dropped and created anew by its DAO, and the columns both versions share are copied back.
 */
public class MigrationHelper {

    private static final MigrationHelper instance = new MigrationHelper();

    public static MigrationHelper getInstance() {
        return instance;
    }

    public void migrate(Database db, Class<? extends AbstractDao>... daoClasses) {
        for (Class<? extends AbstractDao> daoClass : daoClasses) {
            // DaoConfig supplies the DAO's table name and its allColumns, which are the new schema
            // used to pick the columns to carry over.
            DaoConfig config = new DaoConfig(db, (Class<? extends AbstractDao<?, ?>>) daoClass);
            String table = "\"" + config.tablename + "\"";
            String tempTable = "\"" + config.tablename + "_TEMP\"";
            boolean exists = tableExists(db, config.tablename);
            if (exists) {
                // The copy must exist before the drop below, or the rows are lost; a table that
                // does not exist yet is simply created.
                db.execSQL("CREATE TEMPORARY TABLE " + tempTable + " AS SELECT * FROM " + table);
            }
            invokeTableMethod(daoClass, "dropTable", db, true);
            // false means a plain CREATE TABLE, which succeeds because the table was dropped on
            // the line before.
            invokeTableMethod(daoClass, "createTable", db, false);
            if (exists) {
                List<String> columns = tableColumns(db, tempTable);
                // Keeps only names found in both schemas, matched exactly and case-sensitively.
                // For example, old columns A,B,C and new columns A,C,D carry over A and C; B's
                // data is lost and D starts as NULL or its default.
                columns.retainAll(Arrays.asList(config.allColumns));
                // When no column is shared there is nothing to copy, and the new table stays
                // empty.
                if (!columns.isEmpty()) {
                    String columnList = "\"" + TextUtils.join("\",\"", columns) + "\"";
                    // The names are quoted and listed in the same order on both sides, so each
                    // value lands in its own column.
                    db.execSQL("INSERT INTO " + table + " (" + columnList + ") SELECT " + columnList + " FROM " + tempTable);
                }
                db.execSQL("DROP TABLE " + tempTable);
            }
        }
    }

    private static boolean tableExists(Database db, String tableName) {
        // The name is bound as a parameter and passed unquoted, as it is stored in sqlite_master.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{tableName});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static List<String> tableColumns(Database db, String tableName) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    private static void invokeTableMethod(Class<? extends AbstractDao> daoClass, String methodName, Database db,
            boolean flag) {
        try {
            // Both methods are static, so the call target is null; getMethod finds only public
            // methods taking exactly (Database, boolean).
            daoClass.getMethod(methodName, Database.class, boolean.class).invoke(null, db, flag);
        } catch (ReflectiveOperationException e) {
            throw new DaoException("Could not call " + methodName + " of " + daoClass.getName(), e);
        }
    }
}
