/*
 * Maps USER_INFO rows to UserInfo objects across nine columns with no primary key, so the key type
 * is Void. getKey and readKey always return null and hasKey is always false, so rows can't be
 * located by key. UID is a NOT NULL UNIQUE integer, and AGE, GRADE and CLASS_X are NOT NULL
 * integers; these four come from primitive fields and are bound and read without null checks. The
 * five text columns are bound only when non-null and read back as null when the column is NULL.
 * Column order, Property ordinals, bind indexes (1 to 9) and cursor offsets (0 to 8) must all
 * agree.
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
 * DAO for table "USER_INFO".
*/
public class UserInfoDao extends AbstractDao<UserInfo, Void> {

    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The false flag means UID is not the primary key even though the column is UNIQUE.
         */
        public final static Property uidColumn = new Property(0, long.class, "uid", false, "UID");
        public final static Property phoneNoColumn = new Property(1, String.class, "phone_no", false, "PHONE_NO");
        public final static Property nickNameColumn = new Property(2, String.class, "nick_name", false, "NICK_NAME");
        public final static Property pwdColumn = new Property(3, String.class, "pwd", false, "PWD");
        public final static Property avatarColumn = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property ageColumn = new Property(5, int.class, "age", false, "AGE");
        public final static Property schoolColumn = new Property(6, String.class, "school", false, "SCHOOL");
        public final static Property gradeColumn = new Property(7, int.class, "grade", false, "GRADE");
        public final static Property classXColumn = new Property(8, int.class, "classX", false, "CLASS_X");
    }


    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UNIQUE on UID makes a second insert with the same uid fail with a constraint error
        // instead of adding a row.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" + //
                "\"UID\" INTEGER NOT NULL UNIQUE ," + // 0: uid
                "\"PHONE_NO\" TEXT," + // 1: phone_no
                "\"NICK_NAME\" TEXT," + // 2: nick_name
                "\"PWD\" TEXT," + // 3: pwd
                "\"AVATAR\" TEXT," + // 4: avatar
                "\"AGE\" INTEGER NOT NULL ," + // 5: age
                "\"SCHOOL\" TEXT," + // 6: school
                "\"GRADE\" INTEGER NOT NULL ," + // 7: grade
                "\"CLASS_X\" INTEGER NOT NULL );"); // 8: classX
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        stmt.clearBindings();
        // uid is a primitive long, so parameter 1 is always bound, satisfying NOT NULL.
        stmt.bindLong(1, entity.getUid());
 
        String phoneNoColumn = entity.getPhoneNo();
        if (phoneNoColumn != null) {
            stmt.bindString(2, phoneNoColumn);
        }
 
        String nickNameColumn = entity.getNickName();
        if (nickNameColumn != null) {
            stmt.bindString(3, nickNameColumn);
        }
 
        // Text fields follow the same rule: bound only if non-null, otherwise left NULL after
        // clearBindings.
        String pwdColumn = entity.getPwd();
        if (pwdColumn != null) {
            stmt.bindString(4, pwdColumn);
        }
 
        String avatarColumn = entity.getAvatar();
        if (avatarColumn != null) {
            stmt.bindString(5, avatarColumn);
        }
        // age, grade and classX are primitives and always bound at 6, 8 and 9, matching their NOT
        // NULL columns.
        stmt.bindLong(6, entity.getAge());
 
        String schoolColumn = entity.getSchool();
        if (schoolColumn != null) {
            stmt.bindString(7, schoolColumn);
        }
        stmt.bindLong(8, entity.getGrade());
        stmt.bindLong(9, entity.getClassX());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        stmt.clearBindings();
        // Same nine bindings as the DatabaseStatement overload; the two must stay identical.
        stmt.bindLong(1, entity.getUid());
 
        String phoneNoColumn = entity.getPhoneNo();
        if (phoneNoColumn != null) {
            stmt.bindString(2, phoneNoColumn);
        }
 
        String nickNameColumn = entity.getNickName();
        if (nickNameColumn != null) {
            stmt.bindString(3, nickNameColumn);
        }
 
        String pwdColumn = entity.getPwd();
        if (pwdColumn != null) {
            stmt.bindString(4, pwdColumn);
        }
 
        String avatarColumn = entity.getAvatar();
        if (avatarColumn != null) {
            stmt.bindString(5, avatarColumn);
        }
        stmt.bindLong(6, entity.getAge());
 
        String schoolColumn = entity.getSchool();
        if (schoolColumn != null) {
            stmt.bindString(7, schoolColumn);
        }
        stmt.bindLong(8, entity.getGrade());
        stmt.bindLong(9, entity.getClassX());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read, so every row yields a null key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order uid, phone_no, nick_name, pwd, avatar, age,
        // school, grade, classX; only the text columns can become null.
        UserInfo entity = new UserInfo( //
            cursor.getLong(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // phone_no
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nick_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pwd
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatar
            cursor.getInt(offset + 5), // age
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // school
            cursor.getInt(offset + 7), // grade
            cursor.getInt(offset + 8) // classX
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Numeric columns use getLong and getInt directly; a NULL there would read as 0, which the
        // NOT NULL constraints rule out.
        entity.setUid(cursor.getLong(offset + 0));
        entity.setPhoneNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPwd(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAge(cursor.getInt(offset + 5));
        entity.setSchool(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGrade(cursor.getInt(offset + 7));
        entity.setClassX(cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(UserInfo entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(UserInfo entity) {
        // Always null, since the entity has no key field to return.
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(UserInfo entity) {
        // Always false, matching getKey, so the base class never treats an instance as already
        // keyed.
        return false;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // true permits UPDATE statements, though without a key there is no key to match them on.
        return true;
    }
    
}
