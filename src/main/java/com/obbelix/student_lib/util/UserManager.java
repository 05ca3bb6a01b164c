/*
 * Keeps login state in two places. The uid and login time live in the "user_prefs" preferences,
 * and the profile lives as a USER_INFO row reached through StudentDaoManager. saveLogin writes the
 * uid first, then inserts or updates the row for that uid. Every profile getter looks the row up
 * by the stored uid and returns "" when none is found. The string "-1" marks the logged-out state,
 * and logout restores it.
 */
package com.obbelix.student_lib.util;

import android.text.TextUtils;

import com.obbelix.comm_lib.util.Prefs;
import com.obbelix.student_lib.bean.LoginBean;
import com.obbelix.student_lib.dao.StudentDaoManager;
import com.obbelix.student_lib.dao.UserInfo;
import com.obbelix.student_lib.dao.UserInfoDao;
import com.obbelix.student_lib.log.Logger;
import com.obbelix.student_lib.log.ReportManager;
import com.obbelix.student_lib.lookup.DataCache;
import com.obbelix.student_lib.web.HttpClient;

import java.util.List;

/**
 * 处理登陆和注销
 */

public class UserManager {
    private static volatile UserManager instance;

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    /**
     * 填充登陆用户信息
     */
    private void fillUserInfo(UserInfo userInfo, LoginBean.UserBean userBean, String pwd) {
        // Copies every profile field plus the given password; used only when a new row is
        // inserted.
        userInfo.setUid(userBean.getUid());// UID主键
        userInfo.setPhoneNo(userBean.getPhone_no());// PHONE_NO
        userInfo.setNickName(userBean.getNick_name());// NICK_NANE
        userInfo.setPwd(pwd);//PWD
        userInfo.setAvatar(userBean.getAvatar());//AVATAR
        userInfo.setAge(userBean.getAge());//AGE
        userInfo.setSchool(userBean.getSchool());//SCHOOL
        userInfo.setGrade(userBean.getGrade()); //GRADE
        userInfo.setClassX(userBean.getClassX()); //CLASSXS
    }

    /**
     * 查询用户
     */
    private UserInfo queryUserInfo() {
        // Returns null only for an empty uid; the logged-out value "-1" is not empty, so a query
        // still runs with it.
        UserInfo userInfo = null;
        String uid = getUserId();
        if (!TextUtils.isEmpty(uid)) {
            // unique() expects at most one row for the uid.
            userInfo = StudentDaoManager.getInstance().getSession().getUserInfoDao().queryBuilder()
                        .where(UserInfoDao.Properties.uidColumn.eq(uid)).build().unique();
        }
        return userInfo;
    }

    /**
     * 存储登陆时间
     */
    public void saveLoginTime(long loginTime) {
        Prefs.putLong("user_prefs", "login_time", loginTime);
    }

    /**
     * 用户登陆，保存登陆信息
     */
    public void saveLogin(LoginBean bean, String pwd) {
        // getData() must not return null, since its fields are read right away.
        LoginBean.UserBean userBean = bean.getData();
        //保存UserId
        getInstance().saveUserId("" + userBean.getUid());

        // The row count decides between insert (no row yet) and update (row exists).
        List<UserInfo> userList = StudentDaoManager.getInstance().getSession().getUserInfoDao().queryBuilder()
                .where(UserInfoDao.Properties.uidColumn.eq(userBean.getUid())).build().list();

        if(userList.isEmpty()) {
            UserInfo userInfo = new UserInfo();
            fillUserInfo(userInfo, userBean, pwd);
            // 保存用户
            StudentDaoManager.getInstance().getSession().getUserInfoDao().insert(userInfo);
        } else {
            // Every value, numeric fields included, is written as quoted text after escapeSql
            // doubles its single quotes; the uid in the WHERE clause is appended unquoted, and the
            // UID column itself is left unchanged.
            final String SQL = "UPDATE USER_INFO SET " +
                    "PHONE_NO='" + escapeSql(userBean.getPhone_no()) +
                    "', NICK_NAME='" + escapeSql(userBean.getNick_name()) +
                    "', PWD='" + escapeSql(pwd) +
                    "', AVATAR='" + escapeSql(userBean.getAvatar()) +
                    "', SCHOOL='" + escapeSql(userBean.getSchool()) +
                    "', AGE='" + escapeSql(userBean.getAge()) +
                    "', GRADE='" + escapeSql(userBean.getGrade()) +
                    "', CLASS_X='" + escapeSql(userBean.getClassX()) +
                    "' where UID=" + userBean.getUid();

            StudentDaoManager.getInstance().execSql(SQL);
        }
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSql(Object value) {
        // For example, O'Neil becomes O''Neil; a null value becomes the text "null" through
        // String.valueOf.
        return String.valueOf(value).replace("'", "''");
    }

    public void saveUserId(String uid) {
        Prefs.putString("user_prefs", "user_id_key", uid);
    }


    /**
     * 是否已登录
     */
    public boolean isLoggedIn() {
        // Logged out only when the stored value equals "-1", which is also the default when no uid
        // was ever saved.
        final String uid = getUserId();
        return !uid.equals("-1");
    }

    /**
     * 获取用户ID
     */
    public String getUserId() {
        // Returns "-1" when nothing has been stored yet.
        return Prefs.getString("user_prefs", "user_id_key", "-1");
    }

    /**
     * 注销
     */
    public void logout() {
        // Pending logs and reports are flushed first. Then uid and login time go back to the -1
        // values the getters treat as unset, the HTTP session is cleared, and the data cache is
        // emptied.
        Logger.flush();
        ReportManager.flush();
        saveUserId("-1");
        saveLoginTime(-1L);
        HttpClient.clearSession();
        DataCache.getInstance().clear();
    }

    public String getSchool() {
        UserInfo userInfo = queryUserInfo();
        return userInfo == null ? "" : userInfo.getSchool();
    }

    /**
     * 获取用户昵称
     */
    public String getNickName() {
        UserInfo userInfo = queryUserInfo();
        return userInfo == null ? "" : userInfo.getNickName();
    }

    /**
     * 获取用户手机号
     */
    public String getPhoneNo() {
        UserInfo userInfo = queryUserInfo();
        return userInfo == null ? "" : userInfo.getPhoneNo();
    }

    public String getClassName() {
        UserInfo userInfo = queryUserInfo();
        // Converted with String.valueOf, so the result is whatever text the stored classX value
        // gives.
        return userInfo == null ? "" : String.valueOf(userInfo.getClassX());
    }

    /**
     * 获取用户头像地址
     */
    public String getAvatar() {
        UserInfo userInfo = queryUserInfo();
        return userInfo == null ? "" : userInfo.getAvatar();
    }

    /**
     * 获取保存的(已编码的)登录密码
     */
    public String getPassword() {
        // Returns the pwd argument exactly as saveLogin stored it.
        UserInfo userInfo = queryUserInfo();
        return userInfo == null ? "" : userInfo.getPwd();
    }

    /**
     * 获取登陆时间
     */
    public long getLoginTime() {
        // Returns -1 when no time was ever saved and after logout.
        return Prefs.getLong("user_prefs", "login_time", -1L);
    }

}
