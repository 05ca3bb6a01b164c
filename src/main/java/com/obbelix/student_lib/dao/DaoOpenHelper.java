/*
 * On any schema version change, migrates the TestUserDao, LogDescriptionDao and
 * EventDescriptionDao tables through MigrationHelper, one class per call in the order listed. The
 * old and new version numbers are not consulted.
 */
package com.obbelix.student_lib.dao;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

/**
 * 表升级
 */
public class DaoOpenHelper extends StudentDaoMaster.SchemaOpenHelper{

    public DaoOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        MigrationHelper.getInstance().migrate(db,TestUserDao.class);
        MigrationHelper.getInstance().migrate(db,LogDescriptionDao.class);
        MigrationHelper.getInstance().migrate(db,EventDescriptionDao.class);
    }

}
