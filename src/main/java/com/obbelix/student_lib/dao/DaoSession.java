/*
 * Holds one DAO per entity for a single database session. Each DaoConfig is taken from the shared
 * map and cloned. The clone gets its own identity scope of the requested type, and that config is
 * used to build the DAO, which is then registered under an entity class for lookups made through
 * the session.
 */
package com.obbelix.student_lib.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session config copies, kept for the session's lifetime.
     */
    private final DaoConfig eventDescriptionConfig;
    private final DaoConfig logDescriptionConfig;
    private final DaoConfig testUserConfig;
    private final DaoConfig userInfoConfig;

    private final EventDescriptionDao eventDescriptionDao;
    private final LogDescriptionDao logDescriptionDao;
    private final TestUserDao testUserDao;
    private final UserInfoDao userInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for each DAO class, or get returns null and clone throws.
        // Cloning keeps this session's identity-scope cache apart from other sessions built from
        // the same map.
        eventDescriptionConfig = daoConfigMap.get(EventDescriptionDao.class).clone();
        eventDescriptionConfig.initIdentityScope(type);

        logDescriptionConfig = daoConfigMap.get(LogDescriptionDao.class).clone();
        logDescriptionConfig.initIdentityScope(type);

        testUserConfig = daoConfigMap.get(TestUserDao.class).clone();
        testUserConfig.initIdentityScope(type);

        userInfoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoConfig.initIdentityScope(type);

        // The DAOs are built only after every config is ready, and each receives this session.
        eventDescriptionDao = new EventDescriptionDao(eventDescriptionConfig, this);
        logDescriptionDao = new LogDescriptionDao(logDescriptionConfig, this);
        testUserDao = new TestUserDao(testUserConfig, this);
        userInfoDao = new UserInfoDao(userInfoConfig, this);

        registerDao(TestUser.class, eventDescriptionDao);
        registerDao(EventDescription.class, logDescriptionDao);
        registerDao(LogDescription.class, testUserDao);
        registerDao(UserInfo.class, userInfoDao);
    }

    public EventDescriptionDao getEventDescriptionDao() {
        return eventDescriptionDao;
    }

    public LogDescriptionDao getLogDescriptionDao() {
        return logDescriptionDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }
}
