package com.obbelix.student_lib.dao;

public class UserInfo {

    private long userId; //用户id

    private String userName; // 用户昵称

    private String userAvatar; //用户头像

    private String userPhone; //用户手机

    private String userEmail;   //用户邮箱

    private int userGender; /*性别*/

    private String userToken; /*登录token*/

    private int userRole; //用户角色

    private int userState; // 登陆状态

    public UserInfo() {
    }

    public UserInfo(long userId, String userName, String userAvatar, String userPhone, String userEmail,
            int userGender, String userToken, int userRole, int userState) {
        this.userId = userId;
        this.userName = userName;
        this.userAvatar = userAvatar;
        this.userPhone = userPhone;
        this.userEmail = userEmail;
        this.userGender = userGender;
        this.userToken = userToken;
        this.userRole = userRole;
        this.userState = userState;
    }


    public long getUserId() {
        return userId;
    }

    public void setUserGender(int userGender){
        this.userGender = userGender;
    }
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserRole(int userRole){
        this.userRole = userRole;
    }
    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserState(int userState){
        this.userState = userState;
    }
    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public int getUserGender(){
        return userGender;
    }

    public String getUserToken() {
        return userToken;
    }

    public int getUserRole(){
        return userRole;
    }

    public int getUserState() {
        return userState;
    }
}
